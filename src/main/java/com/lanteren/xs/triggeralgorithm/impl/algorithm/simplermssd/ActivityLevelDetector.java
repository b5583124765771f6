package com.lanteren.xs.triggeralgorithm.impl.algorithm.simplermssd;

public class ActivityLevelDetector {
	private static final double STANDARD_INACTIVE_SEDENTARY_CUTPOINT = 0.02;
	private static final double STANDARD_SEDENTARY_ACTIVE_CUTPUOINT = 0.2;
	
	public enum ActivityLevel {
		INACTIVE,
		LIGHT,
		ACTIVE
	}
	
	/**
	 * The two cutpoints are stored as given and their order is never checked; if the first is not
	 * below the second, LIGHT can never be returned.
	 */
	double inactiveSedentaryCutpoint;
	double sedentaryActiveCutpoint;
	
	public ActivityLevelDetector(double inactiveSedentaryCutpoint, double sedentaryActiveCutpoint){
		this.inactiveSedentaryCutpoint = inactiveSedentaryCutpoint;
		this.sedentaryActiveCutpoint = sedentaryActiveCutpoint;
	}
	/**
	 * Uses standard cutpoints! 
	 */
	public ActivityLevelDetector(){
		this.inactiveSedentaryCutpoint = STANDARD_INACTIVE_SEDENTARY_CUTPOINT;
		this.sedentaryActiveCutpoint = STANDARD_SEDENTARY_ACTIVE_CUTPUOINT;
	}
	
	/**
	 * Combined accelerometer values.
	 * Definitions ([g] = 1 gravitational acceleration unit), with standard cutpoints:
	 * <li> Inactive, < 0.02 [g],
	 * <li> Light, >= 0.02 [g] and < 0.2 [g],
	 * <li> Active, >= 0.2 [g]
	 * @param accvalue
	 */
	public ActivityLevel getActivityLevel(double accvalue){
		// Values equal to a cutpoint go to the higher level, so 0.02 is LIGHT and 0.2 is ACTIVE.
		// NaN fails every comparison and ends up ACTIVE.
		if(accvalue < inactiveSedentaryCutpoint){
			return ActivityLevel.INACTIVE;
		} else if(accvalue >= inactiveSedentaryCutpoint && accvalue < sedentaryActiveCutpoint){
			return ActivityLevel.LIGHT;
		} else {
			return ActivityLevel.ACTIVE;
		}
	}
	
	
}
