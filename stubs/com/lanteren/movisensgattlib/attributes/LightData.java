// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the clear (unfiltered) light channel.
 */
public class LightData extends AbstractData {
    private final int clear;

    public LightData(long arivalTime, long sampleTime, int periodlength, int clear) {
        super(arivalTime, sampleTime, periodlength);
        this.clear = clear;
    }

    public int getClear() {
        return clear;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.LIGHT_BUFFERED;
    }
}
