/*
 * Describes a kind of data point as a name plus a fixed, ordered list of Fields, with constants
 * for the known kinds. Two instances are equal when their names and field lists match, so a type
 * rebuilt from a Parcel equals the constant it was written from. The Parcel form is the name, then
 * the field count, then each field's name and format, and CREATOR reads them back in the same
 * order.
 */
package com.lanteren.xs.android.apiclient.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The layout of a data point: its name and its fields in order.
 */
public class DataType implements Parcelable {
    /**
     * Each constant's field order is its column order. E.g. on MET_LEVEL, indexOf gives 0 for
     * sedentary up to 3 for vigorous.
     */
    public static final DataType MOVEMENT_ACCELERATION = new DataType("movement_acceleration", new Field("movement_acceleration", Field.FORMAT_FLOAT));
    public static final DataType STEP_COUNT = new DataType("step_count", new Field("steps", Field.FORMAT_INT));
    public static final DataType HEART_RATE = new DataType("heart_rate", new Field("hr_mean", Field.FORMAT_FLOAT));
    public static final DataType HRV_IS_VALID = new DataType("hrv_is_valid", new Field("hrv_is_valid", Field.FORMAT_INT));
    public static final DataType MET_LEVEL = new DataType("met_level", new Field("sedentary", Field.FORMAT_FLOAT),
            new Field("light", Field.FORMAT_FLOAT), new Field("moderate", Field.FORMAT_FLOAT), new Field("vigorous", Field.FORMAT_FLOAT));
    public static final DataType RMSSD = new DataType("rmssd", new Field("rmssd", Field.FORMAT_FLOAT));
    public static final DataType EDA_SCL_MEAN = new DataType("eda_scl_mean", new Field("eda_scl_mean", Field.FORMAT_FLOAT));
    public static final DataType BODY_POSITION = new DataType("body_position", new Field("body_position", Field.FORMAT_INT));
    public static final DataType SENSOR_BATTERY_LEVEL = new DataType("sensor_battery_level", new Field("battery_level", Field.FORMAT_FLOAT));
    public static final DataType MET = new DataType("met", new Field("met", Field.FORMAT_FLOAT));

    public static final Creator<DataType> CREATOR = new Creator<DataType>() {
        @Override
        public DataType createFromParcel(Parcel in) {
            String name = in.readString();
            // The count written first sizes the array, so the loop reads exactly as many
            // name-format pairs as were written.
            Field[] fields = new Field[in.readInt()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(in.readString(), in.readInt());
            }
            return new DataType(name, fields);
        }

        @Override
        public DataType[] newArray(int size) {
            return new DataType[size];
        }
    };

    private final String name;
    private final List<Field> fields;

    public DataType(String name, Field... fields) {
        this.name = name;
        // The varargs array is copied before it is wrapped, so later changes to a caller's array
        // do not reach this list, and the wrapped list rejects changes.
        this.fields = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(fields)));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public int indexOf(Field field) {
        // Matching uses Field.equals, so name and format must both agree; -1 means the field is
        // absent. E.g. indexOf(new Field("steps", FORMAT_FLOAT)) on STEP_COUNT gives -1, because
        // its steps field is an int.
        return fields.indexOf(field);
    }

    @Override
    public boolean equals(Object o) {
        // Field lists are compared element by element, in order. A null name equals only another
        // null name.
        return o instanceof DataType && Objects.equals(((DataType) o).name, name) && ((DataType) o).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(fields.size());
        for (Field field : fields) {
            dest.writeString(field.getName());
            dest.writeInt(field.getFormat());
        }
    }
}
