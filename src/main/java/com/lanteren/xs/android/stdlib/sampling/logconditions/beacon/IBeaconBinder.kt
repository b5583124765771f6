/*
 * IBinder that lets callers register and unregister BeaconReceiver instances.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import android.os.IBinder

interface IBeaconBinder : IBinder {
    fun addBeaconReceiver(beaconReceiver: BeaconReceiver)
    fun removeBeaconReceiver(beaconReceiver: BeaconReceiver)
}
