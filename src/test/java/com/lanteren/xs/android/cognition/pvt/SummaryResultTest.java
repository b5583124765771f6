/*
 * Builds a SummaryResult from trials with set reaction times, plus a count of presses made before
 * the stimulus, under the default PvtConfig thresholds. It checks the scores and the JSON that
 * SummaryResultJsonSerializer produces from them.
 */
package com.lanteren.xs.android.cognition.pvt;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The PVT result the item stores: false starts, lapses and the speed statistics. */
public class SummaryResultTest {
    private static TrialResult trial(int reactionTime) {
        TrialResult t = new TrialResult();
        t.reactionTime = reactionTime;
        return t;
    }

    @Test
    public void reactionsAreScoredAndSerialised() {
        List<TrialResult> trials = new ArrayList<>();
        for (int rt : new int[]{50, 200, 400, 250, 600}) {
            trials.add(trial(rt));
        }
        // Trials 50, 200, 400, 250 and 600 with one early press make 6 reactions. The 50 ms trial
        // and the early press are false starts. The valid 200, 250, 400 and 600 have mean 1450/4 =
        // 362.5 and median (250+400)/2 = 325.
        SummaryResult r = SummaryResult.of(trials, 1, new PvtConfig());

        assertEquals(6, r.totalReactions);
        assertEquals(2, r.falseStarts); // one press before the stimulus, one faster than 100 ms
        assertEquals(4, r.validReactions);
        assertEquals(1, r.lapses); // 600 >= 500
        assertEquals(362.5, r.meanReactionTime, 1e-9);
        assertEquals(325, r.medianReactionTime, 1e-9);
        // Speed is 1000 divided by the reaction time: the fastest valid reaction, 200 ms, gives
        // 5.0 and the slowest, 600 ms, gives 1000/600.
        assertEquals(5.0, r.meanTop10PercentResponseSpeed, 1e-9);
        assertEquals(1000.0 / 600, r.meanBottom10PercentResponseSpeed, 1e-9);

        String json = new GsonBuilder().registerTypeAdapter(SummaryResult.class, new SummaryResultJsonSerializer())
                .create().toJson(r);
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // The JSON rounds the mean, so 362.5 is written as 363, and lapses are written under the
        // key minorLapses.
        assertEquals(363, o.get("meanReactionTime").getAsDouble(), 0);
        assertEquals(1, o.get("minorLapses").getAsInt());
        assertEquals(2, o.get("falseStarts").getAsInt());
    }

    @Test
    public void noValidReactionLeavesTheStatisticsUndefined() {
        SummaryResult r = SummaryResult.of(Collections.singletonList(trial(20)), 0, new PvtConfig());
        assertEquals(0, r.validReactions);
        assertEquals(1, r.falseStarts);
        String json = new GsonBuilder().registerTypeAdapter(SummaryResult.class, new SummaryResultJsonSerializer())
                .create().toJson(r);
        // With no valid reaction the median is NaN, and the JSON holds it as the string NaN.
        assertEquals("NaN", JsonParser.parseString(json).getAsJsonObject().get("medianReactionTime").getAsString());
    }
}
