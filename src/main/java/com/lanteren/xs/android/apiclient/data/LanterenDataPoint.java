package com.lanteren.xs.android.apiclient.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanteren.xs.android.apiclient.data.model.DataSource;
import com.lanteren.xs.android.apiclient.data.model.DataType;
import com.lanteren.xs.android.apiclient.data.model.Field;
import com.lanteren.xs.android.apiclient.data.model.Value;
import com.lanteren.xs.android.apiclient.exception.ExceptionFactory;

import java.util.List;

/**
 * A single {@link LanterenDataPoint} contains the values representing a single "row" of data.
 * All {@link LanterenDataPoint}s of a {@link LanterenDataSet} share its {@link DataType}. The {@link DataSource}
 * is an optional variable which may be set individually for each {@link LanterenDataPoint}.
 *
 * {@link LanterenDataSet#createDataPoint()} can be used to create a {@link LanterenDataPoint}.
 *
 */
public class LanterenDataPoint implements Parcelable {
    public static final Creator<LanterenDataPoint> CREATOR = new Creator<LanterenDataPoint>() {
        @Override
        public LanterenDataPoint createFromParcel(Parcel in) {
            return new LanterenDataPoint(in);
        }

        @Override
        public LanterenDataPoint[] newArray(int size) {
            return new LanterenDataPoint[size];
        }
    };
    /**
     * A boxed Long, so a timestamp that was never set stays null and makes writeToParcel fail.
     */
    private Long timeInMs;
    private final DataType dataType;
    private final Value[] localValues;
    private final List<Field> localFields;
    private DataSource dataSource;

    /**
     * Creates an empty value for each field of the {@link DataType}.
     */
    private LanterenDataPoint(DataType dataType, DataSource source) {
    this.dataType = dataType;
        this.dataSource = source;

        // Values are kept in field order, so the i-th setter argument goes to the i-th field of
        // the DataType.
        localFields = dataType.getFields();
        localValues = new Value[localFields.size()];
        for (int i = 0; i < localFields.size(); i++) {
            localValues[i] = new Value(localFields.get(i).getFormat());
        }
    }

    public static LanterenDataPoint createLanterenDataPoint(DataType dataType, DataSource source) {
        return new LanterenDataPoint(dataType, source);
    }

    /**
     * Create a {@link LanterenDataPoint} without a {@link DataSource}.
     *
     * @param dataType The {@link DataType} is the layout of the data you want to write.
     * @return The data point is returned.
     * @see LanterenDataPoint#createLanterenDataPoint(DataType, DataSource)
     */
    public static LanterenDataPoint createLanterenDataPoint(DataType dataType) {
        return new LanterenDataPoint(dataType, null);
    }

    public int describeContents() {
        return 0;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Get a reference to the {@link DataType} of the data point.
     */
    public DataType getDataType() {
        return dataType;
    }

    public Long getTimeInMs() {
        return timeInMs;
    }

    public Value getValue(Field f) {
        // Looks the field up in the data type; a field that is not in it will break the array
        // access below.
        int index = dataType.indexOf(f);
        return localValues[index];
    }

    /**
     * Set the entry values for the currently managed datapoint.
     * The number of values must match the number of fields.
     */
    public LanterenDataPoint setBlobValues(byte[]... dataPoints) {
        // The count must match exactly; for example two fields with three arguments fails with
        // "Attempting to insert 3 values, but needed 2".
        ExceptionFactory.checkCondition(localValues.length == dataPoints.length, String.format("Attempting to insert %d values, but needed %d", dataPoints.length, localValues.length));
        for (int i = 0; i < dataPoints.length; i++) {
            localValues[i].setBlobValue(dataPoints[i]);
        }
        return this;
    }

    /**
     * Set the {@link DataSource} of the {@link LanterenDataPoint}.
     *
     * @param dataSource The {@link DataSource} can be NULL if the origin is not known.
     * @return This method is named after the builder pattern and returns the {@link LanterenDataPoint}
     */
    public LanterenDataPoint setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Set the entry values for the currently managed datapoint.
     * The number of values must match the number of fields.
     */
    public LanterenDataPoint setFloatValues(float... dataPoints) {
        ExceptionFactory.checkCondition(localValues.length == dataPoints.length, String.format("Attempting to insert %d values, but needed %d", dataPoints.length, localValues.length));
        for (int i = 0; i < dataPoints.length; i++) {
            localValues[i].setFloatValue(dataPoints[i]);
        }
        return this;
    }

    /**
     * Set the entry values for the currently managed datapoint.
     * The number of values must match the number of fields.
     */
    public LanterenDataPoint setIntValues(int... dataPoints) {
        ExceptionFactory.checkCondition(localValues.length == dataPoints.length, String.format("Attempting to insert %d values, but needed %d", dataPoints.length, localValues.length));
        for (int i = 0; i < dataPoints.length; i++) {
            localValues[i].setIntValue(dataPoints[i]);
        }
        return this;
    }

    /**
     * Set the entry values for the currently managed datapoint.
     * The number of values must match the number of fields.
     */
    public LanterenDataPoint setStringValues(String... dataPoints) {
        ExceptionFactory.checkCondition(localValues.length == dataPoints.length, String.format("Attempting to insert %d values, but needed %d", dataPoints.length, localValues.length));
        for (int i = 0; i < dataPoints.length; i++) {
            localValues[i].setStringValue(dataPoints[i]);
        }
        return this;
    }

    /**
     * This sets the timestamp of the data point.
     *
     * @param timestamp time in milliseconds
     */
    public LanterenDataPoint setTimestamp(long timestamp) {
        this.timeInMs = timestamp;
        return this;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This check runs before anything is written, so a failed check leaves the parcel
        // unchanged.
        ExceptionFactory.checkCondition(timeInMs != null, "You must set a valid TimeStamp!");
        // The write order here is timestamp, data type, values, source, and the Parcel constructor
        // must read in the same order.
        dest.writeLong(timeInMs);
        dataType.writeToParcel(dest, flags);
        dest.writeTypedArray(localValues, flags);
        // A null source is written through writeParcelable, and the reader checks dataAvail() to
        // decide whether to read it back.
        dest.writeParcelable(dataSource, flags);
    }

    protected LanterenDataPoint(Parcel in) {
        this.timeInMs = in.readLong();
        this.dataType = DataType.CREATOR.createFromParcel(in);
        // The values are recreated from the parcel rather than from the field formats as in the
        // other constructor.
        this.localValues = in.createTypedArray(Value.CREATOR);
        this.localFields = dataType.getFields();
        // A parcel that ends after the values gives a null source instead of failing on read.
        if (in.dataAvail() > 0) {
            this.dataSource = in.readParcelable(DataSource.class.getClassLoader());
        } else {
            this.dataSource = null;
        }
    }

}
