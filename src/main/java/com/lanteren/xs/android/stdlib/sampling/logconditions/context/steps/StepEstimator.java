/*
 * Scales a step count from the sampled span to the target span, clamped to 0–300; for example, 40
 * steps over 10 s give 240 per minute.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

public class StepEstimator {

    public static int estimate(int steps, long sampledMs, long targetMs) {
        Float estimate = (float) steps * ((float) targetMs / sampledMs);
        return estimate > 300 ? 300 : (estimate < 0 ? 0 : estimate.intValue());

    }

}
