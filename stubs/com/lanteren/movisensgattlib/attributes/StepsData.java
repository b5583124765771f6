// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the steps counted in the period.
 */
public class StepsData extends AbstractData {
    private final int steps;

    public StepsData(long arivalTime, long sampleTime, int periodlength, int steps) {
        super(arivalTime, sampleTime, periodlength);
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.STEPS_BUFFERED;
    }
}
