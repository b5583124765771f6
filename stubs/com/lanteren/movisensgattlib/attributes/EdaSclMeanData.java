// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the mean skin conductance level in microsiemens.
 */
public class EdaSclMeanData extends AbstractData {
    private final double edaSclMean;

    public EdaSclMeanData(long arivalTime, long sampleTime, int periodlength, double edaSclMean) {
        super(arivalTime, sampleTime, periodlength);
        this.edaSclMean = edaSclMean;
    }

    public double getEdaSclMean() {
        return edaSclMean;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.EDA_SCL_MEAN_BUFFERED;
    }
}
