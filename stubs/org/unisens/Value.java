// Replacement for the Unisens library (org.unisens, not served by any registry): one sample of a values
// entry, its sample stamp and its data (a number or an array with one value per channel).
package org.unisens;

public class Value {
    private final long sampleStamp;
    private final Object data;

    public Value(long sampleStamp, Object data) {
        this.sampleStamp = sampleStamp;
        this.data = data;
    }

    public long getSampleStamp() {
        return sampleStamp;
    }

    public Object getData() {
        return data;
    }
}
