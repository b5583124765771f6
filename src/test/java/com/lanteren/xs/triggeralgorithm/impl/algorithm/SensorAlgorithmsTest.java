/*
 * Feeds each sensor-driven algorithm one sample a minute through putData and checks the triggers,
 * condition states and mutable values it produces. Every test uses a shared feed, sets feed.minute
 * before each sample so recorded lines carry their minute, and builds samples whose arrival time
 * equals their sample time unless lateness is under test. The AHR and RMSSD cases go through
 * helpers that send all of a minute's characteristics with the same time.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.BodyPositionData;
import com.lanteren.movisensgattlib.attributes.EnumBodyPosition;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.HrvIsValidData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.movisensgattlib.attributes.RmssdData;
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed;

import java.util.List;

import org.junit.Test;

/**
 * Each algorithm a sensor flow node reaches, fed one sample a minute through putData.
 */
public class SensorAlgorithmsTest {
    private final AlgorithmFeed feed = new AlgorithmFeed();

    @Test
    public void sensorValueConditionFiresWhenTheValueHoldsForTheGivenSamplesInARow() throws Exception {
        // The characteristic is resolved through lookup from its UUID instead of being passed as
        // the constant.
        GenericAlgorithm algorithm = feed.start(GenericAlgorithm.class,
                "characteristic", LanterenCharacteristics.lookup(LanterenCharacteristics.HR_MEAN_BUFFERED.getUuid()),
                "logicalOperatorString", "greater", "firstCompareValue", 100.0, "temporalOperatorString", "at least", "temporalValue", 3);
        // 110, 120 and 130 are the first three in a row above 100, so the trigger comes at minute
        // 4 with 130; 95 at minute 5 turns the fifth reported state false.
        double[] heartRates = {90, 110, 120, 130, 95};
        for (int m = 1; m <= heartRates.length; m++) {
            feed.minute = m;
            algorithm.putData(new HrMeanData(at(m), at(m), 60, heartRates[m - 1]));
        }
        assertEquals(List.of("4 Generic Trigger triggerd: greater 130.0"), feed.triggers);
        assertEquals("5 Generic Trigger triggerd: greater false", feed.states.get(4));
    }

    @Test
    public void shakeFiresOnFreshAccelerationAboveTheThresholdAndIgnoresLateData() throws Exception {
        // 0.1 is below the 0.2 threshold and gives a false state; 0.3 gives a trigger and a true
        // state.
        ShakeAlgorithm algorithm = feed.start(ShakeAlgorithm.class, "movementThreshold", 0.2);
        feed.minute = 1;
        algorithm.putData(new MovementAccelerationData(at(1), at(1), 60, 0.1));
        feed.minute = 2;
        algorithm.putData(new MovementAccelerationData(at(2), at(2), 60, 0.3));
        feed.minute = 3;
        // Arrives at(6) for sample time at(3), three minutes late; the expectations show neither a
        // trigger nor a state for it.
        algorithm.putData(new MovementAccelerationData(at(6), at(3), 60, 0.5));
        assertEquals(List.of("2 Shake mov:0.3"), feed.triggers);
        assertEquals(List.of("1 Shake false", "2 Shake true"), feed.states);
    }

    @Test
    public void sedentaryFiresFromTheMinimumRunOfLyingOrSittingSamples() throws Exception {
        SedentaryAlgorithm algorithm = feed.start(SedentaryAlgorithm.class, "minSedentaryDuration", 3);
        // Every position except UPRIGHT counts as sedentary here: the run grows 1, 2, 3, 4, and
        // UPRIGHT at minute 5 ends it.
        EnumBodyPosition[] positions = {EnumBodyPosition.LYING_LEFT, EnumBodyPosition.SITTING_LYING, EnumBodyPosition.LYING_SUPINE,
                EnumBodyPosition.LYING_PRONE, EnumBodyPosition.UPRIGHT, EnumBodyPosition.LYING_RIGHT};
        for (int m = 1; m <= positions.length; m++) {
            feed.minute = m;
            algorithm.putData(new BodyPositionData(at(m), at(m), 60, positions[m - 1]));
        }
        // The count reaches 3 at minute 3 and fires again at 4; after the break, minute 6 counts
        // only 1, so its state is false.
        assertEquals(List.of("3 Sedentary sedCount:3", "4 Sedentary sedCount:4"), feed.triggers);
        assertEquals("6 Sedentary false", feed.states.get(5));
    }

    @Test
    public void activityInactivityFiresOnActivityInactivityAndTimeoutAndWritesTheState() throws Exception {
        // Movement is 0.5 for minutes 1-2, 0.0 for 3-5 and 0.1 from 6 on; the none value at minute
        // 14 shows 0.1 counts as neither active nor inactive.
        ActivityInactivityAlgorithm algorithm = feed.start(ActivityInactivityAlgorithm.class,
                "activityAggregationLength", 2, "timeBetweenTriggers", 2, "triggerTimeout", 10);
        for (int m = 1; m <= 15; m++) {
            feed.minute = m;
            algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, m <= 2 ? 0.5 : m <= 5 ? 0.0 : 0.1));
            if (m == 2) {
                assertEquals("active", feed.mutableValues.get(ActivityInactivityAlgorithm.ACTIVITY_INACTIVITY_KEY));
            }
            if (m == 14) {
                assertEquals("none", feed.mutableValues.get(ActivityInactivityAlgorithm.ACTIVITY_INACTIVITY_KEY));
            }
        }
        // The timeout fires at 15, ten minutes after the inactive trigger at minute 5.
        assertEquals(List.of("2 ACT_ACTIVE act:0.5", "5 ACT_INACTIVE act:0.0", "15 ACT_TIMEOUT act:0.1"), feed.triggers);
        assertEquals("timeout", feed.mutableValues.get(ActivityInactivityAlgorithm.ACTIVITY_INACTIVITY_KEY));
    }

    @Test
    public void ahrFiresOnAnUnexplainedHeartRateRiseAndOnTimeoutAndResetsOnRequest() throws Exception {
        // Control samples are due after five minutes without a trigger; 23 is the starting query
        // adjuster.
        AhrAlgorithm algorithm = feed.start(AhrAlgorithm.class, "maximumTimeWithoutTrigger", 5,
                "minimumTimeBetweenTriggers", 5, "minimumTimeBetweenAhrTriggers", 3, "queryAdjusterAtStart", 23);
        for (int m = 1; m <= 17; m++) {
            if (m == 13) {
                // Seeded before minute 13's samples so that minute sees it; the algorithm is
                // expected to write back "0" once it has handled the reset.
                feed.mutableValues.put(AhrAlgorithm.RESET_AHR_KEY, "1");
            }
            // Only minute 9 rises to 80 bpm, and movement is always 0, so no activity accounts for
            // the rise.
            ahrMinute(algorithm, m, m == 9 ? 80 : 60);
        }
        // Without the reset at minute 13 the next control sample would come at minute 14.
        assertEquals(List.of("5 AHR: CONTROL SAMPLE Maximum time without a trigger exceeded",
                "9 AHR: ADDITIONAL HEART RATE Conditions met",
                "17 AHR: CONTROL SAMPLE Maximum time without a trigger exceeded"), feed.triggers);
        assertEquals("0", feed.mutableValues.get(AhrAlgorithm.RESET_AHR_KEY));
    }

    @Test
    public void ahrStartsFromTheStudysQueryAdjuster() throws Exception {
        // A query adjuster of 1 asks for a rise of about 74 bpm, so 60 to 80 bpm is no additional heart rate.
        AhrAlgorithm algorithm = feed.start(AhrAlgorithm.class, "maximumTimeWithoutTrigger", 20,
                "minimumTimeBetweenTriggers", 5, "minimumTimeBetweenAhrTriggers", 3, "queryAdjusterAtStart", 1);
        // maximumTimeWithoutTrigger 20 keeps control samples out of these nine minutes, so the
        // empty list means that the 80 bpm minute was not taken as additional heart rate.
        for (int m = 1; m <= 9; m++) {
            ahrMinute(algorithm, m, m == 9 ? 80 : 60);
        }
        assertEquals(List.of(), feed.triggers);
    }

    private void ahrMinute(AhrAlgorithm algorithm, int m, double heartRate) {
        feed.minute = m;
        // Both samples share at(m) and a 60 s period, so they describe the same minute.
        algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, 0.0));
        algorithm.putData(new HrMeanData(at(m), at(m), 60, heartRate));
    }

    @Test
    public void decreasedRmssdFiresOnAProlongedDecreaseAndRandomTriggersOnlyAfterTheGaps() throws Exception {
        // RMSSD is 20 at minutes 2-4 and 50 otherwise; a prolonged decrease needs 2 low values in
        // a window of 3, giving the trigger at minute 3.
        DecreasedRmssdAlgorithm algorithm = feed.start(DecreasedRmssdAlgorithm.class, "movementAccelerationWindowLength", 1,
                "prologuedRmssdWindow", 3, "prologuedRmssdThrshold", 2, "minTimeBetweenTriggers", 5,
                "minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease", 2);
        for (int m = 1; m <= 9; m++) {
            rmssdMinute(algorithm, m, m >= 2 && m <= 4 ? 20 : 50, true);
            if (m == 4 || m == 8) {
                // Random triggers at minutes 4 and 8 are expected to send nothing, because both
                // fall before the five-minute gap after the minute 3 trigger has passed.
                algorithm.randomTrigger();
            }
        }
        assertEquals(List.of("3 PRD rmssd:20.0, predictedRmssd:60.0"), feed.triggers);
        // feed.minute is still 9 after the loop, so this line starts with 9.
        algorithm.randomTrigger();
        assertEquals(2, feed.triggers.size());
        // Only the prefix is checked, because the text after "time: " varies.
        assertTrue(feed.triggers.get(1), feed.triggers.get(1).startsWith("9 RND time: "));
    }

    @Test
    public void decreasedRmssdTriggeredByMutableValueLooksBackInItsHistoryAndIgnoresInvalidHrv() throws Exception {
        DecreasedRmssdAlgorithm algorithm = feed.start(DecreasedRmssdAlgorithm.class, "movementAccelerationWindowLength", 1,
                "prologuedRmssdWindow", 3, "prologuedRmssdThrshold", 2, "mutableValueForExternalTriggering", "ext", "historyLength", 3);
        for (int m = 1; m <= 3; m++) {
            // With HRV marked invalid, these three low minutes are expected to leave nothing the
            // external trigger could find.
            rmssdMinute(algorithm, m, 20, false);
        }
        // Set before minute 4 is fed; the algorithm clears it to "0" and sends no trigger.
        feed.mutableValues.put("ext", "1");
        rmssdMinute(algorithm, 4, 50, true);
        assertEquals("0", feed.mutableValues.get("ext"));
        for (int m = 5; m <= 8; m++) {
            // The low run at minutes 5-6 raises no trigger on its own; it is found only when ext
            // is set again at minute 9.
            rmssdMinute(algorithm, m, m <= 6 ? 20 : 50, true);
        }
        assertEquals(List.of(), feed.triggers);
        feed.mutableValues.put("ext", "1");
        rmssdMinute(algorithm, 9, 50, true);
        assertEquals(List.of("9 PRD ext triggered by mutable value, prd trigger found in history"), feed.triggers);
    }

    private void rmssdMinute(DecreasedRmssdAlgorithm algorithm, int m, double rmssd, boolean hrvIsValid) {
        feed.minute = m;
        // Each minute sends movement, RMSSD and HRV validity, all with the same time.
        algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, 0.0));
        algorithm.putData(new RmssdData(at(m), at(m), 60, rmssd));
        algorithm.putData(new HrvIsValidData(at(m), at(m), 60, hrvIsValid));
    }
}
