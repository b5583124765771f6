package com.lanteren.xs.android.stdlib.sampling.logconditions.activity

import com.google.android.gms.location.ActivityRecognitionResult

/**
 * Data class representing an activity recognition receiver.
 *
 * @property id Unique identifier for the receiver.
 * @property logInterval The interval between log updates, default is 60 seconds.
 * @property callback The callback function to be invoked when an activity is recognized.
 */
data class ActivityRecognitionReceiver(
    val id: Int,
    val logInterval: Int = 60,
    val callback: ((ActivityRecognitionResult) -> Unit)
)
