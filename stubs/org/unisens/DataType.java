// Replacement for the Unisens library's DataType (org.unisens, not served by any registry): the value
// types of a values entry, named as in unisens.xml.
package org.unisens;

public enum DataType {
    INT8("int8"), UINT8("uint8"), INT16("int16"), UINT16("uint16"), INT32("int32"), UINT32("uint32"),
    FLOAT("float"), DOUBLE("double");

    private final String value;

    DataType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static DataType fromValue(String v) {
        for (DataType t : values()) {
            if (t.value.equals(v)) return t;
        }
        throw new IllegalArgumentException(v);
    }

    /** An array of this type holding the given row of CSV fields. */
    Object parse(String[] fields, int from, String decimalSeparator) {
        int n = fields.length - from;
        Object row;
        switch (this) {
            case INT8: row = new byte[n]; break;
            case UINT8: case INT16: row = new short[n]; break;
            case UINT16: case INT32: row = new int[n]; break;
            case UINT32: row = new long[n]; break;
            case FLOAT: row = new float[n]; break;
            default: row = new double[n];
        }
        for (int i = 0; i < n; i++) {
            String f = fields[from + i].trim();
            if (!".".equals(decimalSeparator)) f = f.replace(decimalSeparator, ".");
            double d = Double.parseDouble(f);
            java.lang.reflect.Array.set(row, i, cast(d));
        }
        return row;
    }

    private Object cast(double d) {
        switch (this) {
            case INT8: return (byte) d;
            case UINT8: case INT16: return (short) d;
            case UINT16: case INT32: return (int) d;
            case UINT32: return (long) d;
            case FLOAT: return (float) d;
            default: return d;
        }
    }
}
