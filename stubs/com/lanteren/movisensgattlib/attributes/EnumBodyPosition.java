// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

/**
 * Body positions the sensor tells apart.
 */
public enum EnumBodyPosition {
    UNKNOWN(0), LYING_SUPINE(1), LYING_LEFT(2), LYING_PRONE(3), LYING_RIGHT(4), SITTING_LYING(5), UPRIGHT(6);

    private final short value;

    EnumBodyPosition(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    public static EnumBodyPosition getByValue(short value) {
        for (EnumBodyPosition constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown body position " + value);
    }
}
