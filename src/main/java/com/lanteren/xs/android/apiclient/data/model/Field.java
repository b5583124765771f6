/*
 * A named column of a DataType, compared by value, so an equal name and format mean the same
 * column wherever the Field was created.
 */
package com.lanteren.xs.android.apiclient.data.model;

import java.util.Objects;

/**
 * One named column of a {@link DataType}; the format tells how its {@link Value} is stored.
 */
public class Field {
    /**
     * Format codes 0 to 3. DataType writes them into Parcels as plain ints, so a code must keep
     * its number for a written type to read back the same.
     */
    public static final int FORMAT_INT = 0;
    public static final int FORMAT_FLOAT = 1;
    public static final int FORMAT_STRING = 2;
    public static final int FORMAT_BLOB = 3;

    private final String name;
    private final int format;

    public Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Field && ((Field) o).format == format && Objects.equals(((Field) o).name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, format);
    }
}
