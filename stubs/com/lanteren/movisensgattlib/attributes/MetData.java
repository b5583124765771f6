// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the metabolic equivalent.
 */
public class MetData extends AbstractData {
    private final double met;

    public MetData(long arivalTime, long sampleTime, int periodlength, double met) {
        super(arivalTime, sampleTime, periodlength);
        this.met = met;
    }

    public double getMet() {
        return met;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.MET_BUFFERED;
    }
}
