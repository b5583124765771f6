// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the battery level in percent.
 */
public class BatteryLevelData extends AbstractData {
    private final double level;

    public BatteryLevelData(long arivalTime, long sampleTime, int periodlength, double level) {
        super(arivalTime, sampleTime, periodlength);
        this.level = level;
    }

    public double getLevel() {
        return level;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.BATTERY_LEVEL_BUFFERED;
    }
}
