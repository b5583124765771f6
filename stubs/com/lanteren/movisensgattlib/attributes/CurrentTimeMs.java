// Stand-in for the maker's sensor-data library (com.lanteren.movisensgattlib), written from its callers in this tree.
package com.lanteren.movisensgattlib.attributes;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.smartgattlib.helper.Characteristic;
import com.lanteren.smartgattlib.helper.GattByteBuffer;

import java.util.Date;

/**
 * The sensor's clock to the millisecond, as one int64 of ms since the epoch.
 */
public class CurrentTimeMs extends AbstractAttribute {
    public static final Characteristic<CurrentTimeMs> CHARACTERISTIC = LanterenCharacteristics.CURRENT_TIME_MS;
    private final Date currentTimeMs;

    public CurrentTimeMs(Date currentTimeMs) {
        this.currentTimeMs = currentTimeMs;
    }

    public CurrentTimeMs(byte[] bytes) {
        this(new Date(GattByteBuffer.wrap(bytes).getInt64()));
    }

    public Date getCurrentTimeMs() {
        return currentTimeMs;
    }

    @Override
    public byte[] getBytes() {
        return GattByteBuffer.allocate().putInt64(currentTimeMs.getTime()).array();
    }
}
