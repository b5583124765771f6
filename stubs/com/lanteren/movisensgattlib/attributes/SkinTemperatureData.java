// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the skin temperature in degrees Celsius.
 */
public class SkinTemperatureData extends AbstractData {
    private final double temperature;

    public SkinTemperatureData(long arivalTime, long sampleTime, int periodlength, double temperature) {
        super(arivalTime, sampleTime, periodlength);
        this.temperature = temperature;
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.SKIN_TEMPERATURE_BUFFERED;
    }
}
