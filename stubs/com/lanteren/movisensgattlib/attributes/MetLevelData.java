// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the seconds of the period spent at each MET level.
 */
public class MetLevelData extends AbstractData {
    private final int sedentary;
    private final int light;
    private final int moderate;
    private final int vigorous;

    public MetLevelData(long arivalTime, long sampleTime, int periodlength, int sedentary, int light, int moderate, int vigorous) {
        super(arivalTime, sampleTime, periodlength);
        this.sedentary = sedentary;
        this.light = light;
        this.moderate = moderate;
        this.vigorous = vigorous;
    }

    public int getSedentary() {
        return sedentary;
    }

    public int getLight() {
        return light;
    }

    public int getModerate() {
        return moderate;
    }

    public int getVigorous() {
        return vigorous;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.MET_LEVEL_BUFFERED;
    }
}
