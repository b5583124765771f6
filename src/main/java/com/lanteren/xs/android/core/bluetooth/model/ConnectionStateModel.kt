/*
 * Sealed connection states: a connected state carries the latest characteristic data keyed by
 * UUID, and a disconnected state carries either stop and low-battery flags or the last data map.
 */
package com.lanteren.xs.android.core.bluetooth.model

import com.lanteren.movisensgattlib.helper.AbstractData

import java.util.UUID

/**
 * The map defaults to a new empty HashMap, so the batteryLevel extension reads NaN from a state
 * built without data.
 */
sealed class ConnectionStateModel(val isConnected: Boolean, val isStopped: Boolean, val isLowBattery: Boolean, val uuidAbstractDataHashMap: HashMap<UUID, AbstractData> = hashMapOf()) {

    class ConnectedState(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>) : ConnectionStateModel(isConnected = true, isStopped = false, isLowBattery = false, uuidAbstractDataHashMap = uuidAbstractDataHashMap)
    class DisconnectedState : ConnectionStateModel {
        /**
         * JvmOverloads lets Java call this with zero, one or two flags; both default to false and
         * the data map stays empty.
         */
        @JvmOverloads
        constructor(isStopped: Boolean = false, isLowBattery: Boolean = false) : super(isConnected = false, isStopped = isStopped, isLowBattery = isLowBattery)
        constructor(uuidAbstractDataHashMap: HashMap<UUID, AbstractData>) : super(isConnected = false, isStopped = false, isLowBattery = false, uuidAbstractDataHashMap = uuidAbstractDataHashMap)
    }

}
