// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of SensorTemperatureData, each value the sensor temperature in degrees Celsius (float64).
 */
public class SensorTemperatureBuffered extends BufferedAttribute<SensorTemperatureData> {
    public static final BufferedCharacteristic<SensorTemperatureBuffered, SensorTemperatureData> CHARACTERISTIC = LanterenCharacteristics.SENSOR_TEMPERATURE_BUFFERED;

    public SensorTemperatureBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new SensorTemperatureData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public SensorTemperatureBuffered(List<SensorTemperatureData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, SensorTemperatureData value) {
        buffer.putFloat64(value.getTemperature());
    }
}
