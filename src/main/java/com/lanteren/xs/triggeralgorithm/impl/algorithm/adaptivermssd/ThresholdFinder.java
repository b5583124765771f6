/*
 * Computes a running mean of RMSSD over rmssdRunningMeanLength samples and tags each mean with the
 * activity level of its last sample. It then keeps the means that come after at least
 * minimumTimeoutAfterActivity consecutive entries at the requested level and returns the smallest
 * of them, or NaN if none qualify.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd;

import java.util.ArrayList;

/**
 * Finds the lowest running-mean rmssd value at a given activity level.
 */
public class ThresholdFinder {

    AdaptiveRmssdAlgorithm adaptiveRmssdAlgorithm;
    int activeCounter = 0;
    int minimumTimeoutAfterActivity, rmssdRunningMeanLength;

    public ThresholdFinder(int minimumTimeoutAfterActivity, int rmssdRunningMeanLength) {
        this.minimumTimeoutAfterActivity = minimumTimeoutAfterActivity;
        this.rmssdRunningMeanLength = rmssdRunningMeanLength;
    }

    public double calcThreshold(ArrayList<Double> rmssdValues, ArrayList<ActivityLevelDetector.ActivityLevel> activityLevel, ActivityLevelDetector.ActivityLevel findThresholdForThisLevel) {

        ArrayList<Double> rmssdValueRunningMean = new ArrayList<>();
        ArrayList<ActivityLevelDetector.ActivityLevel> activityLevelRunningMean = new ArrayList<>();

        //moving window
        for (int k = 0; k <= rmssdValues.size() - rmssdRunningMeanLength; k++) {
            double sum = 0.0;

            for (int i = 0; i < rmssdRunningMeanLength; i++) {
                sum += rmssdValues.get(k + i);
            }

            rmssdValueRunningMean.add(sum / rmssdRunningMeanLength);
            activityLevelRunningMean.add(activityLevel.get(k + rmssdRunningMeanLength - 1));
        }

        ArrayList<Double> potentialThresholds = new ArrayList<>();
        // The search starts at 10000.0, so the returned threshold never exceeds that value.
        double _threshold = 10000.0;
        int activeCounter = 0;
        int a = 0;

        for (a = 0; a < rmssdValueRunningMean.size(); a++) {
            if (activityLevelRunningMean.get(a) == findThresholdForThisLevel) {
                activeCounter++;

                //only values after at least minimumTimeoutAfterActivity samples at this level
                if (activeCounter >= minimumTimeoutAfterActivity && !rmssdValueRunningMean.get(a).isNaN()) {
                    potentialThresholds.add(rmssdValueRunningMean.get(a));
                }
            } else {
                activeCounter = 0;
            }
        }

        if (potentialThresholds.size() > 0) {
            for (int j = 0; j < potentialThresholds.size(); j++) {
                _threshold = Math.min(_threshold, potentialThresholds.get(j));
            }
        } else {
            _threshold = Double.NaN;
        }

        return _threshold;
    }
}
