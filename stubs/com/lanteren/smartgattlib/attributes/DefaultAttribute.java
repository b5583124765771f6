// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;

/**
 * Raw bytes of a characteristic that has no attribute of its own.
 */
public class DefaultAttribute extends AbstractAttribute {
    private final byte[] bytes;

    public DefaultAttribute(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
