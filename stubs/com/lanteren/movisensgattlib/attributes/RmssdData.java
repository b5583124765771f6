// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the RMSSD of the heartbeat intervals in ms.
 */
public class RmssdData extends AbstractData {
    private final double rmssd;

    public RmssdData(long arivalTime, long sampleTime, int periodlength, double rmssd) {
        super(arivalTime, sampleTime, periodlength);
        this.rmssd = rmssd;
    }

    public double getRmssd() {
        return rmssd;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.RMSSD_BUFFERED;
    }
}
