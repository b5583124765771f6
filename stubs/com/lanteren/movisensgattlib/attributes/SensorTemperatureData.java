// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the sensor temperature in degrees Celsius.
 */
public class SensorTemperatureData extends AbstractData {
    private final double temperature;

    public SensorTemperatureData(long arivalTime, long sampleTime, int periodlength, double temperature) {
        super(arivalTime, sampleTime, periodlength);
        this.temperature = temperature;
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.SENSOR_TEMPERATURE_BUFFERED;
    }
}
