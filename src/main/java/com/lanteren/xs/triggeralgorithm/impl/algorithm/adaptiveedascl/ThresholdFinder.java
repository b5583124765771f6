package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptiveedascl;

import java.util.ArrayList;

/**
 * Threshold Finding Implementation
 */
public class ThresholdFinder {
    /**
     * Never assigned in the shown code.
     */
    AdaptiveEdaSclAlgorithm adaptiveEdaSclAlgorithm;
    int minimumTimeoutAfterActivity;
    int edaSclMeanRunningMeanLength ;
    int activeCounter = 0;

    public ThresholdFinder(int minimumTimeoutAfterActivity, int edaSclMeanRunningMeanLength ){
        this.minimumTimeoutAfterActivity = minimumTimeoutAfterActivity;
        this.edaSclMeanRunningMeanLength = edaSclMeanRunningMeanLength;
    }

    /**
     * Calculates threshold for EdaSCL (mean) values
     * @param edaSclValues EDA/SCL mean values gathered in a subwindow
     * @param activityLevels ActivityLevel values gathered in a subwindow
     * @param activityLevel ActivityLevel the threshold is calculated for
     * @return maximum EdaSCL running mean after at least minimumTimeoutAfterActivity consecutive values
     *         of the given ActivityLevel, or NaN if there is none
     */
    public double calcThreshold (ArrayList<Double> edaSclValues, ArrayList<ActivityLevelDetector.ActivityLevel> activityLevels, final ActivityLevelDetector.ActivityLevel activityLevel) {
        ArrayList<Double> edaSclRunningMeans = new ArrayList<Double>();
        ArrayList<ActivityLevelDetector.ActivityLevel> activityLevels_req = new ArrayList<ActivityLevelDetector.ActivityLevel>();

        // A window of n values yields n-L+1 means; n below L yields none and NaN is returned.
        for (int i = 0; i <= edaSclValues.size() - edaSclMeanRunningMeanLength; i++) {
            double sum = 0.0;
            for (int j = 0; j < edaSclMeanRunningMeanLength; j++) {
                sum += edaSclValues.get(i + j);
            }
            edaSclRunningMeans.add(sum / edaSclMeanRunningMeanLength);
            // Each mean is paired with the activity level of its last input value.
            activityLevels_req.add(activityLevels.get(edaSclMeanRunningMeanLength + i - 1)); // edaSclMeanRunningMeanLength+i-1 is index of corresponding activityLevel if running mean filter is applied
        }
        ArrayList<Double> thresholds = new ArrayList<Double>();
        int levelCounter = 0;
        for (int k = 0; k < edaSclRunningMeans.size(); k++)
        {
            if(activityLevels_req.get(k) == activityLevel) {
                levelCounter ++;
                // The run counter keeps growing across NaN means; those values are only left out
                // of the result.
                if (levelCounter >= minimumTimeoutAfterActivity && !edaSclRunningMeans.get(k).isNaN()) {
                    thresholds.add(edaSclRunningMeans.get(k));
                }
            } else {
                levelCounter = 0;
            }
        }
        if (thresholds.size() > 0){
            // Start value below any expected SCL mean; the list is non-empty here, so the maximum
            // always comes from the data.
            double threshold = -10000;
            for (int m = 0; m < thresholds.size(); m++) {
                threshold = Math.max(threshold, thresholds.get(m));
            }
            return threshold;
        } else {
            return Double.NaN;
        }
    }
}
