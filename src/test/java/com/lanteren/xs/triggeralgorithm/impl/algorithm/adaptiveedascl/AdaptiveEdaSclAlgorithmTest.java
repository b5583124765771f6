/*
 * Runs AdaptiveEdaSclAlgorithm through twelve quiet minutes with a nine-minute sub-window. The
 * first nine minutes set the low-activity threshold, and minutes 10-12 at 6 uS test whether it is
 * crossed. run takes two variations, a delay added to minute 11's arrival and the value at minute
 * 9; each test checks the triggers that result.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptiveedascl;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;

import com.lanteren.movisensgattlib.attributes.EdaSclMeanData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed;

import java.util.List;

import org.junit.Test;

public class AdaptiveEdaSclAlgorithmTest {
    private final AlgorithmFeed feed = new AlgorithmFeed();

    /**
     * lateMinute11 is added in ms to minute 11's arrival only, and minute9 is the EDA value at
     * minute 9.
     */
    private void run(long lateMinute11, double minute9) throws Exception {
        AdaptiveEdaSclAlgorithm algorithm = feed.start(AdaptiveEdaSclAlgorithm.class, "subWindowSizeMinutes", 9,
                "minimumTimeBetweenTriggersMinutes", 2, "minConsecutiveEdaSclValuesUnderThreshold", 2, "edaSclRunningMeanLength", 2,
                "physicalActivityCutPoint", 0.05, "minimumTimeoutAfterActivity", 2, "thresholdTolerancePercent", 0.0,
                "enableHighActivityTriggers", false);
        // Nine quiet minutes at 5 uS (the ninth at minute9) set the low-activity threshold to 5; then 6 uS for three minutes.
        for (int m = 1; m <= 12; m++) {
            feed.minute = m;
            // Only the arrival time shifts; the sample time stays at(m).
            long arrival = at(m) + (m == 11 ? lateMinute11 : 0);
            // 0.01 is below the 0.05 cut point, so every minute is low activity.
            algorithm.putData(new MovementAccelerationData(arrival, at(m), 60, 0.01));
            algorithm.putData(new EdaSclMeanData(arrival, at(m), 60, m < 9 ? 5 : m == 9 ? minute9 : 6));
        }
    }

    @Test
    public void firesOnceWhenEdaStaysAboveTheThresholdOfTheLastSubWindow() throws Exception {
        run(0, 5);
        // Running means of 5.5 and 6 at minutes 10 and 11 give two in a row above 5, so the
        // trigger is at 11; minute 12 adds none.
        assertEquals(List.of("11 AdaptiveEdaSclTrigger edaScl:6.0 LOW_ACTIVITY"), feed.triggers);
    }

    @Test
    public void dataArrivingMuchLaterThanBeforeSignalsNothing() throws Exception {
        // Minute 11 arrives a full minute after its sample time, and then no trigger is expected
        // at 11 or later.
        run(60_000, 5);
        assertEquals(List.of(), feed.triggers);
    }

    @Test
    public void theLastMinuteOfTheSubWindowCounts() throws Exception {
        // 8 uS at minute 9 makes its running mean (5 + 8) / 2 the threshold, which 6 uS does not exceed.
        run(0, 8);
        assertEquals(List.of(), feed.triggers);
    }
}
