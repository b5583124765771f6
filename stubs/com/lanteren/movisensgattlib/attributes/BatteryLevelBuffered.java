// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.helper.BufferedAttribute;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.List;

/**
 * Buffered samples of BatteryLevelData, each value the battery level in percent (float64).
 */
public class BatteryLevelBuffered extends BufferedAttribute<BatteryLevelData> {
    public static final BufferedCharacteristic<BatteryLevelBuffered, BatteryLevelData> CHARACTERISTIC = LanterenCharacteristics.BATTERY_LEVEL_BUFFERED;

    public BatteryLevelBuffered(byte[] bytes) {
        super(bytes, (buffer, arivalTime, sampleTime, periodlength) -> new BatteryLevelData(arivalTime, sampleTime, periodlength, buffer.getFloat64()));
    }

    public BatteryLevelBuffered(List<BatteryLevelData> data) {
        super(data);
    }

    @Override
    protected void writeValue(GattByteBuffer buffer, BatteryLevelData value) {
        buffer.putFloat64(value.getLevel());
    }
}
