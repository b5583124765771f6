/*
 * Lists the numeric sample types a values entry may use, each paired with the lower-case name that
 * value() returns; for example, UINT32 gives "uint32".
 */
package com.lanteren.xs.android.sensors.logging;

/**
 * The sample types a Unisens values entry is stored in; {@link #value()} is the type's name in
 * the Unisens format.
 */
public enum UnisensDataType {
    INT16("int16"), INT32("int32"), UINT32("uint32"), FLOAT("float"), DOUBLE("double");

    private final String value;

    UnisensDataType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
