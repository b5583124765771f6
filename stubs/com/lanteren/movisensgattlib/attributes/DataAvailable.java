// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Whether the sensor holds data not yet deleted, one byte (0 or 1).
 */
public class DataAvailable extends AbstractAttribute {
    public static final Characteristic<DataAvailable> CHARACTERISTIC = LanterenCharacteristics.DATA_AVAILABLE;
    private final boolean dataAvailable;

    public DataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public DataAvailable(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getBoolean());
    }

    public boolean getDataAvailable() {
        return dataAvailable;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putBoolean(dataAvailable).array();
    }
}
