// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Whether the sensor saves energy, one byte (0 or 1).
 */
public class SaveEnergy extends AbstractAttribute {
    private final boolean saveEnergy;

    public SaveEnergy(boolean saveEnergy) {
        this.saveEnergy = saveEnergy;
    }

    public SaveEnergy(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getBoolean());
    }

    public boolean getSaveEnergy() {
        return saveEnergy;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putBoolean(saveEnergy).array();
    }
}
