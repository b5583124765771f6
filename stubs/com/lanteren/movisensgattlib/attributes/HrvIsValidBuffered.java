// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of HrvIsValidData, each value whether the heart rate variability of the period is valid (one byte, 0 or 1).
 */
public class HrvIsValidBuffered extends BufferedAttribute<HrvIsValidData> {
    public static final BufferedCharacteristic<HrvIsValidBuffered, HrvIsValidData> CHARACTERISTIC = LanterenCharacteristics.HRV_IS_VALID_BUFFERED;

    public HrvIsValidBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new HrvIsValidData(arivalTime, sampleTime, periodlength, buffer.getBoolean()));
    }

    public HrvIsValidBuffered(List<HrvIsValidData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, HrvIsValidData value) {
        buffer.putBoolean(value.getHrvIsValid());
    }
}
