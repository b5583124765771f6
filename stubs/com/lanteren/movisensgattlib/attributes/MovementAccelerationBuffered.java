// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of MovementAccelerationData, each value the movement acceleration in g (float64).
 */
public class MovementAccelerationBuffered extends BufferedAttribute<MovementAccelerationData> {
    public static final BufferedCharacteristic<MovementAccelerationBuffered, MovementAccelerationData> CHARACTERISTIC = LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED;

    public MovementAccelerationBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new MovementAccelerationData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public MovementAccelerationBuffered(List<MovementAccelerationData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, MovementAccelerationData value) {
        buffer.putFloat64(value.getMovementAcceleration());
    }
}
