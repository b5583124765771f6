/*
 * An immutable origin of a data point, made of a name and a sensor-or-other type, that can be
 * passed as a Parcel. writeToParcel writes the name and then the type's ordinal, and CREATOR reads
 * them back in that order.
 */
package com.lanteren.xs.android.apiclient.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a data point comes from: a named sensor or another origin.
 */
public class DataSource implements Parcelable {
    public static final Creator<DataSource> CREATOR = new Creator<DataSource>() {
        @Override
        public DataSource createFromParcel(Parcel in) {
            // The type travels as its ordinal, so both ends need the constants of
            // EnumDataSourceType in the same order.
            return new DataSource(in.readString(), EnumDataSourceType.values()[in.readInt()]);
        }

        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
    };

    public enum EnumDataSourceType {
        SENSOR, OTHER
    }

    private final String name;
    private final EnumDataSourceType type;

    public DataSource(String name, EnumDataSourceType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public EnumDataSourceType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type.ordinal());
    }
}
