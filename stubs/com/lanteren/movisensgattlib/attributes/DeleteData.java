// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Written true to make the sensor delete its data, one byte (0 or 1).
 */
public class DeleteData extends AbstractAttribute {
    public static final Characteristic<DeleteData> CHARACTERISTIC = LanterenCharacteristics.DELETE_DATA;
    private final boolean deleteData;

    public DeleteData(boolean deleteData) {
        this.deleteData = deleteData;
    }

    public DeleteData(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getBoolean());
    }

    public boolean getDeleteData() {
        return deleteData;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putBoolean(deleteData).array();
    }
}
