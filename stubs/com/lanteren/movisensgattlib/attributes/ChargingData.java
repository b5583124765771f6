// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: whether the sensor is charging.
 */
public class ChargingData extends AbstractData {
    private final boolean charging;

    public ChargingData(long arivalTime, long sampleTime, int periodlength, boolean charging) {
        super(arivalTime, sampleTime, periodlength);
        this.charging = charging;
    }

    public boolean getCharging() {
        return charging;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.CHARGING_BUFFERED;
    }
}
