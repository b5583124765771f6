/*
 * Counts steps from a scalar acceleration value with two fixed levels. A reading below 10.2 arms
 * the counter, and a later reading above 11.0 more than 250 ms after the previous step counts one
 * step, disarms the counter and replays the ringtone if one was given.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.steps;

import android.media.Ringtone;

public class SimpleStepCounter {


	private double maxGravityFactor = 1.0398;
	private double minGravityFactor = 0.8898;
	private double minGravity = 10.2;
	private double maxGravity = 11.0f;
	private long lastStepTimeStamp = 0;
	private boolean falling=false;
	private int stepCount = 0;
	private int minStepTimeInMilliSecs = 250;
	private Ringtone ringtone;

	public SimpleStepCounter(Ringtone ringtone) {

		this.ringtone = ringtone;
		
	}

	public SimpleStepCounter() {

		
	}

	private void makeStep(long timeStamp){
		stepCount++;
		lastStepTimeStamp = timeStamp;
		falling=false;
		// With the no-argument constructor the ringtone is null; the resulting exception, like any
		// thrown by stop or play, is caught so counting continues.
		try {
			ringtone.stop();
			ringtone.play();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Adds a step without updating the last step time or the armed flag.
	 */
	public void forceOneStep(){
		stepCount++;
	}

	public double getMaxGravityFactor() {
		return maxGravityFactor;
	}

	public double getMinGravityFactor() {
		return minGravityFactor;
	}

	public int getStepCount() {

		return stepCount;

	}

	public void onAccelerometerChanged(long timeStamp, double gravity) {

		long millisTillLastStep = timeStamp-lastStepTimeStamp;
		if (falling) {
			// A high reading within 250 ms of the last step leaves the counter armed, so a later
			// high reading can still count.
			if (gravity>maxGravity && millisTillLastStep>minStepTimeInMilliSecs) {
				makeStep(timeStamp);
			}
		} else {
			if(gravity<minGravity){
				falling = true;
			}
		}
	}
	
	/**
	 * Only the count is cleared; the armed flag and the last step time persist.
	 */
	public void reset() {
		stepCount = 0;
	}

	public void setMaxGravityFactor(double maxGravityFactor) {
		this.maxGravityFactor = maxGravityFactor;
	}

	public void setMinGravityFactor(double minGravityFactor) {
		this.minGravityFactor = minGravityFactor;
	}
	
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
}
