/*
 * Carries a step count as an event, fixed at construction.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.events;

public class StepsEvent {
	private int mSteps;

	public StepsEvent(int mSteps) {
		this.mSteps = mSteps;
	}

	public int getSteps() {
		return mSteps;
	}
}
