// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of InclinationData, each value the inclination of the x axis in degrees (float64).
 */
public class InclinationBuffered extends BufferedAttribute<InclinationData> {
    public InclinationBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new InclinationData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public InclinationBuffered(List<InclinationData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, InclinationData value) {
        buffer.putFloat64(value.getX());
    }
}
