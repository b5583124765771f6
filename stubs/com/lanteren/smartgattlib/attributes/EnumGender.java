// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

/**
 * GATT gender values; the last one is not offered as a choice.
 */
public enum EnumGender {
    MALE(0), FEMALE(1), UNSPECIFIED(2);

    private final short value;

    EnumGender(int value) {
        this.value = (short) value;
    }

    public short getValue() {
        return value;
    }

    public static EnumGender getByValue(short value) {
        for (EnumGender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        throw new IllegalArgumentException("Unknown gender " + value);
    }
}
