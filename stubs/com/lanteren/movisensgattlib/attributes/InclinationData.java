// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the inclination of the x axis in degrees.
 */
public class InclinationData extends AbstractData {
    private final double x;

    public InclinationData(long arivalTime, long sampleTime, int periodlength, double x) {
        super(arivalTime, sampleTime, periodlength);
        this.x = x;
    }

    public double getX() {
        return x;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.INCLINATION_BUFFERED;
    }
}
