/*
 * Stops the coupled sensors through a bound Bluetooth service when its source turns true. init
 * binds the service. If a true state arrives before the binder, stopPending records it, and
 * onServiceConnected performs the stop once the binder is set. destroy unbinds the service.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.sampling.Action
import com.lanteren.xs.android.core.sampling.FlowNode

@FlowNodeAnnotation(
    visibility = Level.DEVELOPER,
    category = "Sensors",
    weight = "3000",
    name = "Stop Sensor",
    description = "This action stops all coupled Acme sensors"
)
class StopLanterenSensorAction : Action() {
    private var binder: BluetoothService.BluetoothBinder? = null
    /**
     * Set only from onSourceStateChanged and cleared once the deferred stop runs, so several early
     * true states cause a single stop.
     */
    private var stopPending = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type leaves this null, and a pending stop is then dropped.
            binder = service as? BluetoothService.BluetoothBinder
            if (stopPending) {
                stopPending = false
                binder?.stopSensors()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun destroy() {
        super.destroy()

        // Any exception from unbinding is swallowed so destroy finishes.
        try {
            context.unbindService(serviceConnection)
        } catch (e: Exception) {

        }
    }

    override fun init() {
        context.applicationContext.bindService(
            Intent(context, BluetoothService::class.java),
            serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // If the service has not connected yet, the stop is deferred until the binder arrives.
            val currentBinder = binder
            if (currentBinder != null) currentBinder.stopSensors() else stopPending = true
        }
    }
}
