// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the mean heart rate in beats per minute.
 */
public class HrMeanData extends AbstractData {
    private final Double hrMean;

    public HrMeanData(long arivalTime, long sampleTime, int periodlength, Double hrMean) {
        super(arivalTime, sampleTime, periodlength);
        this.hrMean = hrMean;
    }

    public Double getHrMean() {
        return hrMean;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.HR_MEAN_BUFFERED;
    }
}
