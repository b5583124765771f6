/*
 * Classifies a physical-activity reading as LOW or HIGH against the cutpoint set at construction.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd;

/**
 * Activity level detection
 */
public class ActivityLevelDetector {
    double cutpoint;

    public ActivityLevelDetector(double cutpoint) {
        this.cutpoint = cutpoint;
    }

    public enum ActivityLevel {
        LOW,
        HIGH
    }

    public ActivityLevel getActivityLevel(double physicalActivity) {
            // A reading equal to the cutpoint counts as HIGH, and so does NaN, because every
            // comparison with NaN is false.
            if (physicalActivity < cutpoint) {
                return ActivityLevel.LOW;
            } else {
                return ActivityLevel.HIGH;
            }
            }
            }
