// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of ChargingData, each value whether the sensor is charging (one byte, 0 or 1).
 */
public class ChargingBuffered extends BufferedAttribute<ChargingData> {
    public static final BufferedCharacteristic<ChargingBuffered, ChargingData> CHARACTERISTIC = LanterenCharacteristics.CHARGING_BUFFERED;

    public ChargingBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new ChargingData(arivalTime, sampleTime, periodlength, buffer.getBoolean()));
    }

    public ChargingBuffered(List<ChargingData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, ChargingData value) {
        buffer.putBoolean(value.getCharging());
    }
}
