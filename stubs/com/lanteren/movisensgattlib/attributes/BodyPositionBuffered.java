// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of BodyPositionData, each value the body position (its value as int16).
 */
public class BodyPositionBuffered extends BufferedAttribute<BodyPositionData> {
    public static final BufferedCharacteristic<BodyPositionBuffered, BodyPositionData> CHARACTERISTIC = LanterenCharacteristics.BODY_POSITION_BUFFERED;

    public BodyPositionBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new BodyPositionData(arivalTime, sampleTime, periodlength, EnumBodyPosition.getByValue(buffer.getInt16())));
    }

    public BodyPositionBuffered(List<BodyPositionData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, BodyPositionData value) {
        buffer.putInt16(value.getBodyPosition().getValue());
    }
}
