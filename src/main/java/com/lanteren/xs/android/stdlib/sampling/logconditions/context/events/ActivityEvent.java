/*
 * Wraps one activity recognition result from Google Play services as an event object; the getter
 * returns the same reference that was passed to the constructor.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.events;

import com.google.android.gms.location.ActivityRecognitionResult;

public class ActivityEvent {
	private ActivityRecognitionResult mActivityRecognitionResult;

	public ActivityEvent(ActivityRecognitionResult mActivityRecognitionResult) {
		this.mActivityRecognitionResult = mActivityRecognitionResult;
	}

	public ActivityRecognitionResult getActivity() {
		return mActivityRecognitionResult;
	}
}
