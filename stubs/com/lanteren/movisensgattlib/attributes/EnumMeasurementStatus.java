// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

/**
 * The sensor's measurement state; an unknown value reads as INVALID.
 */
public enum EnumMeasurementStatus {
    MEASURING(0), PAUSED_BATTERY_LOW(1), STOPPED_BATTERY_EMPTY(2), STOPPED_ERROR(3), STOPPED_STORAGE_FULL(4),
    STOPPED_USER_BLE(5), STOPPED_USER_USB(6), STOPPED_DURATION_REACHED(7), STOPPED_EMPTY(8), INVALID(255);

    private final short value;

    EnumMeasurementStatus(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    public static EnumMeasurementStatus getByValue(short value) {
        for (EnumMeasurementStatus constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return INVALID;
    }
}
