// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The participant's weight in kilograms, one float64.
 */
public class Weight extends AbstractReadWriteAttribute {
    public static final Characteristic<Weight> CHARACTERISTIC = Characteristics.WEIGHT;
    private final double weight;

    public Weight(double weight) {
        this.weight = weight;
    }

    public Weight(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getFloat64());
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putFloat64(weight).array();
    }

    @Override
    public Characteristic<?> getCharacteristic() {
        return CHARACTERISTIC;
    }
}
