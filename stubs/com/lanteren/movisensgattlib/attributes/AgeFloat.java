// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The participant's age in years, one float64.
 */
public class AgeFloat extends AbstractReadWriteAttribute {
    public static final Characteristic<AgeFloat> CHARACTERISTIC = LanterenCharacteristics.AGE_FLOAT;
    private final double age;

    public AgeFloat(double age) {
        this.age = age;
    }

    public AgeFloat(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getFloat64());
    }

    public double getAge() {
        return age;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putFloat64(age).array();
    }

    @Override
    public Characteristic<?> getCharacteristic() {
        return CHARACTERISTIC;
    }
}
