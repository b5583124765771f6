/*
 * Checks GenericAlgorithm's comparison operators, temporal operators and window calculations
 * against short heart-rate series. Each case starts a fresh algorithm on the shared feed with the
 * buffered mean heart rate characteristic set first. It then feeds one sample a minute and
 * compares the reported condition states as a string with one T or F per state.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lanteren.movisensgattlib.LanterenCharacteristics;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The comparisons, temporal modes and window lengths of the "Sensor Value" condition's algorithm.
 */
public class GenericAlgorithmModesTest {
    private final AlgorithmFeed feed = new AlgorithmFeed();

    private GenericAlgorithm start(Object... properties) throws Exception {
        // The characteristic comes first; a property repeated in properties is written later by
        // the reflection loop and so wins.
        List<Object> all = new ArrayList<>(List.of("characteristic", LanterenCharacteristics.HR_MEAN_BUFFERED));
        all.addAll(List.of(properties));
        return feed.start(GenericAlgorithm.class, all.toArray());
    }

    private String states(GenericAlgorithm algorithm, double... values) {
        // Clearing makes the result hold only this call's states, while minute keeps counting
        // across calls so sample times keep rising.
        feed.states.clear();
        for (double value : values) {
            feed.minute++;
            // Sample time and arrival time are both at(minute), with a 60 s period, so every
            // sample is on time.
            algorithm.putData(new HrMeanData(at(feed.minute), at(feed.minute), 60, value));
        }
        // Only the last word of each line decides: "true" gives T, anything else gives F.
        return feed.states.stream().map(s -> s.endsWith("true") ? "T" : "F").collect(Collectors.joining());
    }

    @Test
    public void temporalModes() throws Exception {
        // At least once in 3: the 120 at minute 1 keeps the condition true for that sample and the
        // next two, and it drops out at the fourth.
        assertEquals("TTTF", states(start("logicalOperatorString", "greater", "firstCompareValue", 100.0,
                "temporalOperatorString", "at least once in", "temporalValue", 3), 120, 90, 90, 90));
        // The partial mean (90 + 120) / 2 = 105 would pass at the second sample, yet F is expected
        // there; (90 + 120 + 120) / 3 = 110 passes, and (120 + 120 + 60) / 3 = 100 is not greater.
        assertEquals("FFTF", states(start("logicalOperatorString", "greater", "firstCompareValue", 100.0,
                "temporalOperatorString", "at least in window", "temporalValue", 3, "calculationTypeString", "mean"), 90, 120, 120, 60));
        // A sum may fire before the window is full.
        assertEquals("FT", states(start("logicalOperatorString", "greater", "firstCompareValue", 200.0,
                "temporalOperatorString", "at least in window", "temporalValue", 3, "calculationTypeString", "sum"), 90, 120));
        // The median of 10 and 40 is already 25, yet F is expected until four samples are in; then
        // sorted 10, 20, 30, 40 gives (20 + 30) / 2 = 25.
        assertEquals("FFFT", states(start("logicalOperatorString", "equal", "firstCompareValue", 25.0,
                "temporalOperatorString", "at least in window", "temporalValue", 4, "calculationTypeString", "median"), 10, 40, 20, 30));
    }

    /**
     * With temporalValue 2, the first T comes at the third sample, the one that completes two
     * changes; the fourth fails because its span includes 62 -> 63, about 1.6 %.
     */
    @Test
    public void percentageChangeNeedsOneSampleMoreThanTheTemporalValue() throws Exception {
        // 50 -> 56 and 56 -> 62 both change by more than 10 %, 62 -> 63 does not.
        assertEquals("FFTF", states(start("thresholdTypeString", "percentage change", "logicalOperatorString", "greater",
                "firstCompareValue", 10.0, "temporalValue", 2), 50, 56, 62, 63));
    }

    @Test
    public void rangesIncludeTheirBoundsAsTheOperatorsSay() throws Exception {
        // Expected: the lower bound 10 counts as inside, but the upper bound 20 does not.
        assertEquals("TTFF", states(start("logicalOperatorString", "inside range", "firstCompareValue", 10.0,
                "secondCompareValue", 20.0), 10, 15, 20, 9.99));
        // Expected: both 10 and 20 count as outside, and 15 does not.
        assertEquals("TFT", states(start("logicalOperatorString", "outside range", "firstCompareValue", 10.0,
                "secondCompareValue", 20.0), 10, 15, 20));
    }

    @Test
    public void windowResetsOnActivationOnlyWhenAsked() throws Exception {
        // The two algorithms differ only in resetWindowOnActivation.
        GenericAlgorithm keeping = start("logicalOperatorString", "greater", "firstCompareValue", 200.0,
                "temporalOperatorString", "at least in window", "temporalValue", 3);
        GenericAlgorithm resetting = start("logicalOperatorString", "greater", "firstCompareValue", 200.0,
                "temporalOperatorString", "at least in window", "temporalValue", 3, "resetWindowOnActivation", true);
        for (GenericAlgorithm algorithm : List.of(keeping, resetting)) {
            states(algorithm, 150);
            // Calling registerConditionReceiver again follows the single 150 sample; only the
            // resetting algorithm is expected to forget that sample afterwards.
            algorithm.registerConditionReceiver(feed);
        }
        // T needs the kept 150 plus 100, which is 250 and over 200; once the window is cleared,
        // 100 alone fails.
        assertEquals("T", states(keeping, 100));
        assertEquals("F", states(resetting, 100));
    }

    @Test
    public void unknownSettingsFailInit() {
        // Each string is outside the accepted set; the error is expected from start, which runs
        // init on the written fields.
        assertThrows(IllegalArgumentException.class, () -> start("logicalOperatorString", "bigger"));
        assertThrows(IllegalArgumentException.class, () -> start("temporalOperatorString", "always"));
        assertThrows(IllegalArgumentException.class, () -> start("calculationTypeString", "mode"));
    }
}
