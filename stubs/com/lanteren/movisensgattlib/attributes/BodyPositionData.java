// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the body position.
 */
public class BodyPositionData extends AbstractData {
    private final EnumBodyPosition bodyPosition;

    public BodyPositionData(long arivalTime, long sampleTime, int periodlength, EnumBodyPosition bodyPosition) {
        super(arivalTime, sampleTime, periodlength);
        this.bodyPosition = bodyPosition;
    }

    public EnumBodyPosition getBodyPosition() {
        return bodyPosition;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.BODY_POSITION_BUFFERED;
    }
}
