// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The phone's offset from UTC in seconds, one int32.
 */
public class TimeZoneOffset extends AbstractAttribute {
    private final int timeZoneOffset;

    public TimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public TimeZoneOffset(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getInt32());
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt32(timeZoneOffset).array();
    }
}
