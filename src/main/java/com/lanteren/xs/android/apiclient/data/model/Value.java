/*
 * Holds the value of one field in separate slots for int, float, string and blob, together with
 * the format code it was created with. The setters fill a slot and the as methods read it back. In
 * a Parcel the format and all four slots travel in a fixed order, whichever slot is actually used.
 */
package com.lanteren.xs.android.apiclient.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The value of one {@link Field} of a data point, held in the field's format.
 */
public class Value implements Parcelable {
    public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
            // Reads the format first and then the slots, in the order writeToParcel writes them.
            // Unset slots travel too and come back with their default values.
            Value value = new Value(in.readInt());
            value.intValue = in.readInt();
            value.floatValue = in.readFloat();
            value.stringValue = in.readString();
            value.blobValue = in.createByteArray();
            return value;
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    private final int format;
    private int intValue;
    private float floatValue;
    private String stringValue;
    private byte[] blobValue;

    public Value(int format) {
        this.format = format;
    }

    public void setIntValue(int value) {
        intValue = value;
    }

    public void setFloatValue(float value) {
        floatValue = value;
    }

    public void setStringValue(String value) {
        stringValue = value;
    }

    public void setBlobValue(byte[] value) {
        blobValue = value;
    }

    public int asInt() {
        return intValue;
    }

    public float asFloat() {
        return floatValue;
    }

    public byte[] asBlob() {
        return blobValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeInt(intValue);
        dest.writeFloat(floatValue);
        dest.writeString(stringValue);
        dest.writeByteArray(blobValue);
    }
}
