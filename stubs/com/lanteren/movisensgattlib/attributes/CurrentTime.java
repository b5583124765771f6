// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.Date;

/**
 * The sensor's clock, as one int64 of ms since the epoch.
 */
public class CurrentTime extends AbstractAttribute {
    private final Date currentTime;

    public CurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public CurrentTime(byte[] bytes) {
        this(new Date(GattByteBuffer.wrap(bytes).getInt64()));
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt64(currentTime.getTime()).array();
    }
}
