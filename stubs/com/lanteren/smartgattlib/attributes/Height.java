// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The participant's height in metres, one float64.
 */
public class Height extends AbstractReadWriteAttribute {
    public static final Characteristic<Height> CHARACTERISTIC = Characteristics.HEIGHT;
    private final double height;

    public Height(double height) {
        this.height = height;
    }

    public Height(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getFloat64());
    }

    public double getHeight() {
        return height;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putFloat64(height).array();
    }

    @Override
    public Characteristic<?> getCharacteristic() {
        return CHARACTERISTIC;
    }
}
