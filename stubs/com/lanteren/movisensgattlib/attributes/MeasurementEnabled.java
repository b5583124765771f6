// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Whether the sensor measures, one byte (0 or 1).
 */
public class MeasurementEnabled extends AbstractAttribute {
    public static final Characteristic<MeasurementEnabled> CHARACTERISTIC = LanterenCharacteristics.MEASUREMENT_ENABLED;
    private final boolean measurementEnabled;

    public MeasurementEnabled(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public MeasurementEnabled(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getBoolean());
    }

    public boolean getMeasurementEnabled() {
        return measurementEnabled;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putBoolean(measurementEnabled).array();
    }
}
