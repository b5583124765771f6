/*
 * Declares the contract between a Bluetooth controller and a service, keyed by sensor MAC address.
 * The controller opens and closes connections, rescans, reconnects, stops sensors and writes
 * attributes or buffered data. The service schedules delayed connects, rescans and forced
 * reconnects, and cancels pending intents for a sensor.
 */
package com.lanteren.xs.android.core.bluetooth.contract

import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import io.reactivex.Observable

interface BluetoothContract {

  interface Controller {

    fun writeBufferedDataToUnisens()
    fun rescanDevice(sensorMac: String)
    /**
     * Emits a map from each sensor to that sensor's own observable of connection states, so
     * subscribers must subscribe to the inner observables to follow each sensor.
     */
    fun getConnectionStateObservable(): Observable<Map<LanterenSensor, Observable<ConnectionStateModel>>>
    fun establishBluetoothConnection()
    fun terminateBluetoothConnection()
    fun reconnectToSensor(mac: String)
    fun writeLanterenAttributeToSensor(readWriteAttribute: WritableSensorData)
    fun stopAllSensors()
    fun forceReconnect(sensorMac: String)
  }

  interface Service {
    fun writeDataToUnisens(point: LanterenDataPoint): Boolean
    fun delayedConnectToSensor(sensorMac: String)
    fun delayedRescanOfSensor(sensorMac: String)
    fun cancelPendingIntentsForSensor(sensorMac: String)
    fun delayedForceReconnect(sensorMac: String)
  }
}
