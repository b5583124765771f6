// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

/**
 * Where the sensor is worn; values start at 1, and the last one is not offered as a choice.
 */
public enum EnumSensorLocation {
    CHEST(1), WRIST_LEFT(2), WRIST_RIGHT(3), HIP_LEFT(4), HIP_RIGHT(5), UNKNOWN(6);

    private final short value;

    EnumSensorLocation(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    public static EnumSensorLocation getByValue(short value) {
        for (EnumSensorLocation constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown sensor location " + value);
    }
}
