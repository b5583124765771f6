package com.lanteren.xs.android.sensors.logging;

/**
 * Value types of Unisens entries; value() is the name Unisens uses (org.unisens.DataType.fromValue).
 */
public enum UnisensDataType {
    DOUBLE("double"),
    FLOAT("float"),
    INT8("int8"),
    INT16("int16"),
    INT32("int32"),
    UINT8("uint8"),
    UINT16("uint16"),
    UINT32("uint32");

    private final String value;

    UnisensDataType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
