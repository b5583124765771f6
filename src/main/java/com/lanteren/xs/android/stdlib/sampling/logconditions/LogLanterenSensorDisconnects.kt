/*
 * Writes sensor connect and disconnect events to the "SensorConnectionState" Unisens log, skipping
 * a state that matches the last one logged for that sensor. When the source state turns true it
 * binds to BluetoothService. Once connected it subscribes to the service's connection-state
 * stream, turns each emission into a map of sensor to connection model, and checks each entry
 * against the log before appending it. When the state turns false the subscription is disposed and
 * the service unbound. init must run before any emission, since logging dereferences the log with
 * !!.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.bluetooth.service.composeToSensorConnectionModelMap
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger

import io.reactivex.rxjava3.disposables.Disposable

import timber.log.Timber

@FlowNodeAnnotation(
    name = "Log Sensor Connection State",
    description = "Logs connection states of coupled lanteren sensors.",
    category = "Sensors",
    visibility = Level.DEVELOPER,
    weight = "1090"
)
class LogLanterenSensorDisconnects : LogCondition(), ServiceConnection {
    private var disconnectLog: UnisensEventEntry? = null
    private var disposable: Disposable? = null

    /**
     * Reads every entry, keeps the comments, takes the last one that mentions the sensor name and
     * compares it to the comment that would be written now. If the last comment is "S1 was
     * connected" and the new state is connected, the result is true and the emission is dropped.
     * With no earlier entry findLast yields null, the comparison is false, and the state is
     * logged.
     */
    private fun lastEntryEqualsNewConnectionState(sensor: LanterenSensor, newIsConnected: Boolean): Boolean {
        return try {
            val newConnectionState = when {
                newIsConnected -> "connected"
                else -> "disconnected"
            }

            val comment = "${sensor.sensorName} was $newConnectionState"

            // When the entry count is unavailable a single entry is read.
            return disconnectLog?.eventEntry
                ?.read(0, disconnectLog?.eventEntry?.count?.toInt() ?: 1)
                ?.map { it.comment }
                ?.findLast { it.contains(sensor.sensorName) }
                .equals(comment)

        } catch (e: Exception) {
            // A failed read counts as a change, so the state is logged rather than lost.
            Timber.e(e)
            false
        } finally {
            // Resets the entry's read position after every check, whether or not the read
            // succeeded.
            disconnectLog?.eventEntry?.resetPos()
        }
    }

    private fun logSensorDisconnects(sensor: LanterenSensor, isConnected: Boolean) {
        val state = when {
            isConnected -> "connected"
            else -> "disconnected"
        }
        // The event type is the state word and the comment uses the same wording as the check
        // above; changing one without the other breaks the duplicate check.
        UnisensLogger.appendEvent(disconnectLog!!, state, "${sensor.sensorName} was $state")
    }

    override fun init() {
        disconnectLog = UnisensLogger.getEventLog("SensorConnectionState")
    }

    /**
     * The binder is cast without a check, and nothing is subscribed unless the service reports it
     * has started.
     */
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        val bluetoothService = (iBinder as BluetoothService.BluetoothBinder)
        if (bluetoothService.serviceStarted) {
            disposable = bluetoothService.connectionStateObservable
                .compose {
                    it.composeToSensorConnectionModelMap()
                }
                .flatMapIterable { it.entries }
                .filter { !lastEntryEqualsNewConnectionState(it.key, it.value.isConnected) }
                .subscribe({
                    logSensorDisconnects(it.key, it.value.isConnected)
                }, { Timber.e(it, "Sensor connection state stream failed") })
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        // Stops logging when the service connection drops; the old disposable stays in the field.
        disposable?.dispose()
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // The application context is used for both bind and unbind so that the two calls match;
        // BIND_AUTO_CREATE creates the service if it is not running.
        if (sourceState) {
            (context.applicationContext).bindService(
                Intent(context, BluetoothService::class.java),
                this, Context.BIND_AUTO_CREATE
            )
        } else {
            // The subscription is disposed before unbinding; unbindService throws when this
            // connection is not bound, and that exception is ignored.
            disposable?.dispose()
            try {
                (context.applicationContext).unbindService(this)
            } catch (e: Exception) {
                // ignored
            }
        }
    }
}
