// Replacement for the Unisens library (org.unisens, not served by any registry): rows of samples, one
// sample stamp and one array of channel values (data is an array of arrays) per row.
package org.unisens;

public class ValueList {
    private final long[] samplestamps;
    private final Object data;

    public ValueList(long[] samplestamps, Object data) {
        this.samplestamps = samplestamps;
        this.data = data;
    }

    public long[] getSamplestamps() {
        return samplestamps;
    }

    public Object getData() {
        return data;
    }
}
