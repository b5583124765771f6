/*
 * Mutable time and value pair that the scalar resampler reads and emits.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps.resampling;

public class Sample {
    public long time;
    public float value;

    public Sample(long time, float value) {
        this.time = time;
        this.value = value;
    }
}
