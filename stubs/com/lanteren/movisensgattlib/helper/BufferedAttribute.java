// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.helper;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the sensor buffered and sends at once. Layout: the first sample's time (int64, ms since
 * the epoch), the period length (int16, seconds), then one value after the other, each in its
 * type's layout; sample i was taken at first time + i periods. The arrival time is the time the
 * bytes are read.
 */
public abstract class BufferedAttribute<D extends AbstractData> extends AbstractAttribute {
    private final List<D> data = new ArrayList<>();

    protected interface ValueReader<D> {
        D read(GattByteBuffer buffer, long arivalTime, long sampleTime, int periodlength);
    }

    protected BufferedAttribute(byte[] bytes, ValueReader<D> reader) {
        GattByteBuffer buffer = GattByteBuffer.wrap(bytes);
        long arivalTime = System.currentTimeMillis();
        long firstSampleTime = buffer.getInt64();
        int periodlength = buffer.getInt16();
        for (int i = 0; buffer.hasRemaining(); i++) {
            data.add(reader.read(buffer, arivalTime, firstSampleTime + i * periodlength * 1000L, periodlength));
        }
    }

    /**
     * Samples of one period length, oldest first.
     */
    protected BufferedAttribute(List<D> data) {
        this.data.addAll(data);
    }

    public List<D> getData() {
        return data;
    }

    protected abstract void writeValue(GattByteBuffer buffer, D value);

    @Override
    public byte[] getBytes() {
        GattByteBuffer buffer = GattByteBuffer.allocate();
        buffer.putInt64(data.isEmpty() ? 0 : data.get(0).getSampleTime());
        buffer.putInt16((short) (data.isEmpty() ? 0 : data.get(0).getPeriodlength()));
        for (D value : data) {
            writeValue(buffer, value);
        }
        return buffer.array();
    }
}
