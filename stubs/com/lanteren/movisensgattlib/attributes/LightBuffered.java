// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of LightData, each value the clear (unfiltered) light channel (int32).
 */
public class LightBuffered extends BufferedAttribute<LightData> {
    public LightBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new LightData(arivalTime, sampleTime, periodlength, buffer.getInt32()));
    }

    public LightBuffered(List<LightData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, LightData value) {
        buffer.putInt32(value.getClear());
    }
}
