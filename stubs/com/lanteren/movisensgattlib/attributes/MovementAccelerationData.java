// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;

/**
 * One sample: the movement acceleration in g.
 */
public class MovementAccelerationData extends AbstractData {
    private final Double movementAcceleration;

    public MovementAccelerationData(long arivalTime, long sampleTime, int periodlength, Double movementAcceleration) {
        super(arivalTime, sampleTime, periodlength);
        this.movementAcceleration = movementAcceleration;
    }

    public Double getMovementAcceleration() {
        return movementAcceleration;
    }

    @Override
    public BufferedCharacteristic<?, ?> getCharacteristic() {
        return LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED;
    }
}
