package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptiveedascl;

/**
 * Class is used to determine Activity Level
 * Compares a cut point value to the value of the incoming data
 */
public class ActivityLevelDetector {
    double cutpoint;

    public ActivityLevelDetector(double cutpoint) {
        this.cutpoint = cutpoint;
    }
    public enum ActivityLevel{LOW,HIGH}

    /**
     * Determines the current activity level based on the cutpoint
     * @param area movement acceleration value
     * @return either LOW or HIGH value
     */
    public ActivityLevel getActivityLevel(double area){
        // A value equal to the cutpoint counts as HIGH; NaN compares false and so also yields
        // HIGH.
        if ( area < cutpoint){
            return ActivityLevel.LOW;
        } else {
            return ActivityLevel.HIGH;
        }
    }
}
