// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of SkinTemperatureData, each value the skin temperature in degrees Celsius (float64).
 */
public class SkinTemperatureBuffered extends BufferedAttribute<SkinTemperatureData> {
    public static final BufferedCharacteristic<SkinTemperatureBuffered, SkinTemperatureData> CHARACTERISTIC = LanterenCharacteristics.SKIN_TEMPERATURE_BUFFERED;

    public SkinTemperatureBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new SkinTemperatureData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public SkinTemperatureBuffered(List<SkinTemperatureData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, SkinTemperatureData value) {
        buffer.putFloat64(value.getTemperature());
    }
}
