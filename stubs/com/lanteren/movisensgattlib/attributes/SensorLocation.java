// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Where the sensor is worn, its value as one int16.
 */
public class SensorLocation extends AbstractReadWriteAttribute {
    public static final Characteristic<SensorLocation> CHARACTERISTIC = LanterenCharacteristics.SENSOR_LOCATION;
    private final EnumSensorLocation sensorLocation;

    public SensorLocation(EnumSensorLocation sensorLocation) {
        this.sensorLocation = sensorLocation;
    }

    public SensorLocation(byte[] bytes) {
        this(EnumSensorLocation.getByValue(GattByteBuffer.wrap(bytes).getInt16()));
    }

    public EnumSensorLocation getSensorLocation() {
        return sensorLocation;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt16(sensorLocation.getValue()).array();
    }

    @Override
    public Characteristic<?> getCharacteristic() {
        return CHARACTERISTIC;
    }
}
