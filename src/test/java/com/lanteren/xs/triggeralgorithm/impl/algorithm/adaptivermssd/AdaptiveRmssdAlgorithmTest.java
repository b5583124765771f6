/*
 * Runs AdaptiveRmssdAlgorithm through quiet minutes with a nine-minute sub-window. The first nine
 * minutes set the low threshold, and minutes 10-12 at 30 ms fall below it. run can mark one minute
 * as moving, lower one minute's RMSSD to 40 and send minutes in any order, including one minute
 * twice. The tests read the threshold from the trigger text.
 */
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
    /**
     * All twelve minutes in order, once each.
     */
    private static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    private final AlgorithmFeed feed = new AlgorithmFeed();

    /** The sensor sends [minutes] in this order: minutes 1 to 9 at 50 ms but lowMinute at 40, quiet but movingMinute; then 30 ms. */
    private void run(int movingMinute, int lowMinute, int... minutes) throws Exception {
        AdaptiveRmssdAlgorithm algorithm = feed.start(AdaptiveRmssdAlgorithm.class, "subWindowSizeMinutes", 9,
                "minimumTimeBetweenTriggersMinutes", 2, "minConsecutiveRmssdValuesUnderThreshold", 2, "rmssdRunningMeanLength", 2,
                "physicalActivityCutPoint", 0.05, "minimumTimeoutAfterActivity", 2, "thresholdTolerancePercent", 0.0,
                "enableHighActivityTriggers", false);
        // Minutes are sent in the given order, so a repeated minute is sent again with its own
        // original time.
        for (int m : minutes) {
            feed.minute = m;
            // 0.1 is above the 0.05 cut point; passing 0 marks no minute, since minutes start at
            // 1, and the same holds for lowMinute.
            algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, m == movingMinute ? 0.1 : 0.01));
            algorithm.putData(new RmssdData(at(m), at(m), 60, m > 9 ? 30 : m == lowMinute ? 40 : 50));
            algorithm.putData(new HrvIsValidData(at(m), at(m), 60, true));
        }
    }

    @Test
    public void firesOnceWhenRmssdStaysUnderTheThresholdOfTheLastSubWindow() throws Exception {
        // Nine quiet minutes at 50 ms set the low-activity threshold to 50; then 30 ms for three minutes.
        run(0, 0, MINUTES);
        // Running means (50 + 30) / 2 = 40 at minute 10 and 30 at minute 11 are two in a row under
        // 50, giving one trigger at 11.
        assertEquals(1, feed.triggers.size());
        String trigger = feed.triggers.get(0);
        assertTrue(trigger, trigger.startsWith("11 AdaptiveRmssdTrigger rmssd: 30.0, triggerType: LOW_ACTIVITY, lowThreshold: 50.0, "));
    }

    @Test
    public void theLastMinuteOfTheSubWindowCounts() throws Exception {
        // The running means of the last four minutes are 50, 50 and (50 + 40) / 2.
        run(0, 9, MINUTES);
        // contains is used rather than equals, because the trigger text carries further fields
        // after the threshold.
        assertTrue(String.valueOf(feed.triggers), String.valueOf(feed.triggers).contains("lowThreshold: 45.0,"));
    }

    @Test
    public void aMinuteSentAgainKeepsEachMinutesActivity() throws Exception {
        // Minute 2 comes again after minute 5; the movement of minute 6 stays with minute 6, so the running means of the
        // quiet minutes 7 to 9 set the threshold: (40 + 50) / 2.
        run(6, 7, 1, 2, 3, 4, 5, 2, 6, 7, 8, 9, 10, 11, 12);
        assertTrue(String.valueOf(feed.triggers), String.valueOf(feed.triggers).contains("lowThreshold: 45.0,"));
    }
}
