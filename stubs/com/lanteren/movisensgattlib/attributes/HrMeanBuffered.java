// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of HrMeanData, each value the mean heart rate in beats per minute (float64).
 */
public class HrMeanBuffered extends BufferedAttribute<HrMeanData> {
    public static final BufferedCharacteristic<HrMeanBuffered, HrMeanData> CHARACTERISTIC = LanterenCharacteristics.HR_MEAN_BUFFERED;

    public HrMeanBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new HrMeanData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public HrMeanBuffered(List<HrMeanData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, HrMeanData value) {
        buffer.putFloat64(value.getHrMean());
    }
}
