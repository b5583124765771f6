/*
 * Feeds SimpleRmssdAlgorithm thirty minutes of light movement at 40 ms to form the session mean.
 * Two inactive minutes at 20 ms follow, then one active minute. The test checks that the low
 * readings trigger once and that the active minute reports a false state.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.simplermssd;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;

import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed;

import java.util.List;

import org.junit.Test;

public class SimpleRmssdAlgorithmTest {
    private final AlgorithmFeed feed = new AlgorithmFeed();

    @Test
    public void firesOnRmssdBelowTheRatioOfTheSessionMeanWhileSettled() throws Exception {
        // Ratio 0.7 of the mean 40 gives 28; 20 is below it, and two such minutes are needed.
        SimpleRmssdAlgorithm algorithm = feed.start(SimpleRmssdAlgorithm.class,
                "settleAfterActiveDuration", 0, "minimumLowRmssdDuration", 2, "rmssdRatio", 0.7);
        // 30 light minutes make the mean (40), inactive minutes with 20 are low, an active minute is not compared.
        for (int m = 1; m <= 33; m++) {
            feed.minute = m;
            // 0.1 for minutes 1-30, 0.01 for 31-32 and 0.3 at minute 33.
            double acceleration = m <= 30 ? 0.1 : m <= 32 ? 0.01 : 0.3;
            algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, acceleration));
            algorithm.putData(new RmssdData(at(m), at(m), 60, m <= 30 ? 40 : 20));
            algorithm.putData(new HrvIsValidData(at(m), at(m), 60, true));
        }
        assertEquals(List.of("32 PLR rmssd:20.0, meanRmssd:40.0"), feed.triggers);
        // Index 32 is the 33rd state, the active minute, which is expected to be false.
        assertEquals("33 PLR false", feed.states.get(32));
    }
}
