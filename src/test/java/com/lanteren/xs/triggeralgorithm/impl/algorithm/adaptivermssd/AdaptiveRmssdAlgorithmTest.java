package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed;

import org.junit.Test;

public class AdaptiveRmssdAlgorithmTest {
    private final AlgorithmFeed feed = new AlgorithmFeed();

    @Test
    public void firesOnceWhenRmssdStaysUnderTheThresholdOfTheLastSubWindow() throws Exception {
        AdaptiveRmssdAlgorithm algorithm = feed.start(AdaptiveRmssdAlgorithm.class, "subWindowSizeMinutes", 9,
                "minimumTimeBetweenTriggersMinutes", 2, "minConsecutiveRmssdValuesUnderThreshold", 2, "rmssdRunningMeanLength", 2,
                "physicalActivityCutPoint", 0.05, "minimumTimeoutAfterActivity", 2, "thresholdTolerancePercent", 0.0,
                "enableHighActivityTriggers", false);
        // Nine quiet minutes at 50 ms set the low-activity threshold to 50; then 30 ms for three minutes.
        for (int m = 1; m <= 12; m++) {
            feed.minute = m;
            algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, 0.01));
            algorithm.putData(new RmssdData(at(m), at(m), 60, m <= 9 ? 50 : 30));
            algorithm.putData(new HrvIsValidData(at(m), at(m), 60, true));
        }
        assertEquals(1, feed.triggers.size());
        String trigger = feed.triggers.get(0);
        assertTrue(trigger, trigger.startsWith("11 AdaptiveRmssdTrigger rmssd: 30.0, triggerType: LOW_ACTIVITY, lowThreshold: 50.0, "));
    }
}
