// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.Characteristics;
import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The participant's gender, its value as one int16.
 */
public class Gender extends AbstractReadWriteAttribute {
    public static final Characteristic<Gender> CHARACTERISTIC = Characteristics.GENDER;
    private final EnumGender gender;

    public Gender(EnumGender gender) {
        this.gender = gender;
    }

    public Gender(byte[] bytes) {
        this(EnumGender.getByValue(GattByteBuffer.wrap(bytes).getInt16()));
    }

    public EnumGender getGender() {
        return gender;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt16(gender.getValue()).array();
    }

    @Override
    public Characteristic<?> getCharacteristic() {
        return CHARACTERISTIC;
    }
}
