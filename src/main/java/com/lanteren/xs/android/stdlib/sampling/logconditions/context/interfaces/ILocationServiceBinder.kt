/*
 * Declares a binder that exposes location states as an RxJava stream, with the latest state and
 * static location as nullable snapshots, plus settable timeout and radius values.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces

import android.location.Location
import android.os.IBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import io.reactivex.rxjava3.core.Observable

interface ILocationServiceBinder : IBinder {

    val locationStates: Observable<LocationStateMachine.LocationState>

    val lastState: LocationStateMachine.LocationState?

    val lastStaticLocation: Location?

    fun getHighAccuracyTimeout(): Int

    fun setHighAccuracyTimeout(highAccuracyTimeout: Int)

    fun getRadius(): Int

    fun setRadius(radius: Int)

    fun overrideState(state: Int)
}
