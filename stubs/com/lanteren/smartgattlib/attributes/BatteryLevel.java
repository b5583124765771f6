// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * Battery level in percent, one uint8.
 */
public class BatteryLevel extends AbstractAttribute {
    private final int level;

    public BatteryLevel(int level) {
        this.level = level;
    }

    public BatteryLevel(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getUint8());
    }

    public int getLevel() {
        return level;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putUint8(level).array();
    }
}
