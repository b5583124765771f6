package com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces

import android.location.Location
import android.os.IBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import stream.ValueStream

/**
 * Binder handed to clients of the location service, exposing its state stream and tunable
 * settings.
 */
interface ILocationServiceBinder : IBinder {

    val locationStates: ValueStream<LocationStateMachine.LocationState>

    /**
     * Null until a state has been recorded.
     */
    val lastState: LocationStateMachine.LocationState?

    val lastStaticLocation: Location?

    var highAccuracyTimeout: Int

    var radius: Int

    fun overrideState(state: Int)
}
