package com.lanteren.xs.android.stdlib.sampling.logconditions.activity

import android.os.IBinder

/**
 * Interface for binding activity recognition.
 * Provides methods to add and remove activity recognition receivers.
 */
interface IActivityRecognitionBinder : IBinder {
    /**
     * Adds a receiver for activity recognition updates.
     *
     * @param activityRecognitionReceiver The activity recognition receiver to be added.
     */
    fun addActivityRecognitionReceiver(activityRecognitionReceiver: ActivityRecognitionReceiver)

    /**
     * Removes a receiver for activity recognition updates.
     *
     * @param activityRecognitionReceiver The activity recognition receiver to be removed.
     */
    fun removeActivityRecognitionReceiver(activityRecognitionReceiver: ActivityRecognitionReceiver)
}
