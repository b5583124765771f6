// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of MetData, each value the metabolic equivalent (float64).
 */
public class MetBuffered extends BufferedAttribute<MetData> {
    public static final BufferedCharacteristic<MetBuffered, MetData> CHARACTERISTIC = LanterenCharacteristics.MET_BUFFERED;

    public MetBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new MetData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public MetBuffered(List<MetData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, MetData value) {
        buffer.putFloat64(value.getMet());
    }
}
