// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The sensor's measurement state, its value as one int16.
 */
public class MeasurementStatus extends AbstractAttribute {
    private final EnumMeasurementStatus status;

    public MeasurementStatus(EnumMeasurementStatus status) {
        this.status = status;
    }

    public MeasurementStatus(byte[] bytes) {
        this(EnumMeasurementStatus.getByValue(GattByteBuffer.wrap(bytes).getInt16()));
    }

    public EnumMeasurementStatus getStatus() {
        return status;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt16(status.getValue()).array();
    }
}
