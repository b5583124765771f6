// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of MetLevelData, each value four int16: sedentary, light, moderate and vigorous seconds.
 */
public class MetLevelBuffered extends BufferedAttribute<MetLevelData> {
    public MetLevelBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new MetLevelData(arivalTime, sampleTime, periodlength,
                buffer.getInt16(), buffer.getInt16(), buffer.getInt16(), buffer.getInt16()));
    }

    public MetLevelBuffered(List<MetLevelData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, MetLevelData value) {
        buffer.putInt16((short) value.getSedentary()).putInt16((short) value.getLight())
                .putInt16((short) value.getModerate()).putInt16((short) value.getVigorous());
    }
}
