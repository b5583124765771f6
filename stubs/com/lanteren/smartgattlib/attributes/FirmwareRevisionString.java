// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The firmware version as UTF-8 text, e.g. "1.15.2".
 */
public class FirmwareRevisionString extends AbstractAttribute {
    private final String firmwareRevision;

    public FirmwareRevisionString(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public FirmwareRevisionString(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getString());
    }

    public String getFirmware_Revision() {
        return firmwareRevision;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putString(firmwareRevision).array();
    }
}
