// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: whether the heart rate variability of the period is valid.
 */
public class HrvIsValidData extends AbstractData {
    private final boolean hrvIsValid;

    public HrvIsValidData(long arivalTime, long sampleTime, int periodlength, boolean hrvIsValid) {
        super(arivalTime, sampleTime, periodlength);
        this.hrvIsValid = hrvIsValid;
    }

    public boolean getHrvIsValid() {
        return hrvIsValid;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.HRV_IS_VALID_BUFFERED;
    }
}
