package com.lanteren.xs.android.apiclient.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanteren.xs.android.apiclient.data.model.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A Data Point Collection is a set of data for a single {@link DataType}. Therefore all data points
 * in this collection have the same layout (= identical {@link DataType}).
 *
 * use {@link #createDataSet(DataType)} to create a dataSet. With the Data Point Collection
 * the LanterenDataPoint can be created by using the {@link #createDataPoint()} method.
 */
public class LanterenDataSet implements Parcelable {
    /**
     * Parcelable form of a set; the data type is written first, then the points, and each point
     * also carries its own copy of the data type.
     */
    public static final Creator<LanterenDataSet> CREATOR = new Creator<LanterenDataSet>() {
        @Override
        public LanterenDataSet createFromParcel(Parcel in) {
            return new LanterenDataSet(in);
        }

        @Override
        public LanterenDataSet[] newArray(int size) {
            return new LanterenDataSet[size];
        }
    };
    List<LanterenDataPoint> dataPoints = new ArrayList<LanterenDataPoint>();
    DataType dataType;

    private LanterenDataSet(DataType type) {
        this();
        this.dataType = type;
    }

    private LanterenDataSet() {
    }

    /**
     * Create a {@link LanterenDataSet}.
     *
     * @param dataType The {@link DataType} defines the fields of the data points.
     */
    public static LanterenDataSet createDataSet(DataType dataType) {
        return new LanterenDataSet(dataType);
    }

    /**
     * Creates a {@link LanterenDataPoint} with the {@link DataType} of the {@link LanterenDataSet}.
     *
     * @see LanterenDataPoint#setFloatValues(float...)
     * @see LanterenDataPoint#setIntValues(int...)
     * @see LanterenDataPoint#setBlobValues(byte[]...)
     * @see LanterenDataPoint#setStringValues(String...)
     */
    public LanterenDataPoint createDataPoint() {
        // The point is added to this set before it is returned, so values set on it later are
        // still sent with the set.
        LanterenDataPoint point = LanterenDataPoint.createLanterenDataPoint(dataType);
        this.dataPoints.add(point);
        return point;
    }

    public int describeContents() {
        return 0;
    }

    public List<LanterenDataPoint> getDataPoints() {
        return dataPoints;
    }

    /**
     * @return The {@link DataType} is the layout of the data you want to write.
     */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * A point without a timestamp makes the whole set fail to write.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dataType.writeToParcel(dest, flags);
        dest.writeTypedList(dataPoints);
    }

    /**
     * this() runs first so dataPoints already exists when readTypedList fills it.
     */
    protected LanterenDataSet(Parcel in) {
        this();
        this.dataType = DataType.CREATOR.createFromParcel(in);
        in.readTypedList(dataPoints, LanterenDataPoint.CREATOR);
    }
}
