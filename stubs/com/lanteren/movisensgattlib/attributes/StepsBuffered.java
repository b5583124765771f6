// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of StepsData, each value the steps counted in the period (int32).
 */
public class StepsBuffered extends BufferedAttribute<StepsData> {
    public static final BufferedCharacteristic<StepsBuffered, StepsData> CHARACTERISTIC = LanterenCharacteristics.STEPS_BUFFERED;

    public StepsBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new StepsData(arivalTime, sampleTime, periodlength, buffer.getInt32()));
    }

    public StepsBuffered(List<StepsData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, StepsData value) {
        buffer.putInt32(value.getSteps());
    }
}
