/*
 * Condenses one vigilance test into summary figures. of sorts each trial into a false start or a
 * valid reaction and keeps the valid times, and their speeds, in two lists. It sorts both lists,
 * then takes the means, the medians and the means of the fastest and slowest tenth of speeds.
 * Every figure stays NaN when no reaction is valid, but the counts are still set.
 */
package com.lanteren.xs.android.cognition.pvt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The summary of a psychomotor vigilance task. Reaction times in ms, response speeds in 1/s
 * (1000 / reaction time). A valid reaction is one to a stimulus not faster than the
 * anticipation time; a response before the stimulus or faster than that is a false start.
 */
public class SummaryResult {
    /**
     * These stay NaN unless of finds at least one valid reaction, so a test made only of false
     * starts keeps every mean and median NaN.
     */
    public double meanReactionTime = Double.NaN;
    public double meanResponseSpeed = Double.NaN;
    public double medianReactionTime = Double.NaN;
    public double medianResponseSpeed = Double.NaN;
    public double meanTop10PercentResponseSpeed = Double.NaN;
    public double meanBottom10PercentResponseSpeed = Double.NaN;
    public int lapses;
    public int totalReactions;
    public int validReactions;
    public int falseStarts;

    /**
     * Expects a non-empty list sorted ascending. An odd size returns the middle element; an even
     * size averages the two middle ones, so four values give the mean of indices 1 and 2.
     */
    private static double median(List<Double> sorted) {
        int n = sorted.size();
        return n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2;
    }

    private static double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return values.isEmpty() ? Double.NaN : sum / values.size();
    }

    /**
     * @param trials      the reaction time of each response to a stimulus
     * @param earlyPresses the responses given while no stimulus was shown
     */
    public static SummaryResult of(List<TrialResult> trials, int earlyPresses, PvtConfig config) {
        SummaryResult r = new SummaryResult();
        // Early presses count as reactions too: 20 trials and 3 early presses give 23.
        r.totalReactions = trials.size() + earlyPresses;
        r.falseStarts = earlyPresses;
        List<Double> times = new ArrayList<>();
        List<Double> speeds = new ArrayList<>();
        for (TrialResult t : trials) {
            // A trial faster than anticipateTime is a false start and is left out of every figure,
            // lapses included.
            if (t.reactionTime < config.anticipateTime) {
                r.falseStarts++;
                continue;
            }
            // Lapses are counted among valid reactions only, and a lapse still enters the means
            // and medians.
            if (t.reactionTime >= config.lapseTime) {
                r.lapses++;
            }
            times.add((double) t.reactionTime);
            // Speed is in 1/s, so 250 ms gives 4.0.
            speeds.add(1000.0 / t.reactionTime);
        }
        r.validReactions = times.size();
        if (times.isEmpty()) {
            return r;
        }
        Collections.sort(times);
        // Ascending order puts the slowest speeds first and the fastest last, which both sublists
        // below rely on.
        Collections.sort(speeds);
        r.meanReactionTime = mean(times);
        r.meanResponseSpeed = mean(speeds);
        r.medianReactionTime = median(times);
        r.medianResponseSpeed = median(speeds);
        // Always at least one value. 25 valid reactions give round(2.5) = 3; 4 give round(0.4) =
        // 0, which is raised to 1.
        int tenth = Math.max(1, Math.round(speeds.size() / 10f));
        r.meanTop10PercentResponseSpeed = mean(speeds.subList(speeds.size() - tenth, speeds.size()));
        r.meanBottom10PercentResponseSpeed = mean(speeds.subList(0, tenth));
        return r;
    }
}
