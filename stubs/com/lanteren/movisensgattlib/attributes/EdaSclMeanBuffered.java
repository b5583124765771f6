// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of EdaSclMeanData, each value the mean skin conductance level in microsiemens (float64).
 */
public class EdaSclMeanBuffered extends BufferedAttribute<EdaSclMeanData> {
    public static final BufferedCharacteristic<EdaSclMeanBuffered, EdaSclMeanData> CHARACTERISTIC = LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED;

    public EdaSclMeanBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new EdaSclMeanData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public EdaSclMeanBuffered(List<EdaSclMeanData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, EdaSclMeanData value) {
        buffer.putFloat64(value.getEdaSclMean());
    }
}
