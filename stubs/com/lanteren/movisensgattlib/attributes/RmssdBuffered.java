// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of RmssdData, each value the RMSSD of the heartbeat intervals in ms (float64).
 */
public class RmssdBuffered extends BufferedAttribute<RmssdData> {
    public static final BufferedCharacteristic<RmssdBuffered, RmssdData> CHARACTERISTIC = LanterenCharacteristics.RMSSD_BUFFERED;

    public RmssdBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new RmssdData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public RmssdBuffered(List<RmssdData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, RmssdData value) {
        buffer.putFloat64(value.getRmssd());
    }
}
