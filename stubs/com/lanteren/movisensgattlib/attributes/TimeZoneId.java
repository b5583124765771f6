// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

/**
 * The phone's time zone id, e.g. "Europe/Berlin", as UTF-8 text.
 */
public class TimeZoneId extends AbstractAttribute {
    private final String timeZoneId;

    public TimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public TimeZoneId(byte[] bytes) {
        this(GattByteBuffer.wrap(bytes).getString());
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putString(timeZoneId).array();
    }
}
