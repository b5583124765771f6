/*
 * A condition whose state follows the sensor connection states published by BluetoothService.
 * Activation binds the service, and the connection callback subscribes to its connection-state
 * map. The map is split into one stream per sensor, and each stream only passes on changes in
 * conditionIsMet. A true result waits for delayObservable and reports true with the returned
 * reason; a false result reports false with an empty reason straight away. Subclasses supply the
 * test and the delay. Deactivation unbinds, disposes the subscription and clears the connected
 * flag.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.sampling.Condition
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

abstract class LanterenSensorConnectionStateFlowNode : Condition(), ServiceConnection {
    /**
     * Set only in onServiceConnected and cleared in deactivateCondition; destroy uses it to decide
     * whether to unbind.
     */
    private var isConnected = false
    private var disposable: Disposable? = null
    private var lastConditionReason = ""

    override fun init() {}

    /**
     * BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later and
     * asynchronously.
     */
    override fun activateCondition() {
        context.bindService(
            Intent(
                context,
                BluetoothService::class.java
            ), this as ServiceConnection, Context.BIND_AUTO_CREATE
        )
    }

    /**
     * unbindService throws when the service is not bound; that exception is swallowed so the
     * disposal and flag reset still run.
     */
    override fun deactivateCondition() {
        try {
            context.unbindService(this as ServiceConnection)
        } catch (ignored: Exception) {
        }
        if (disposable != null) {
            disposable!!.dispose()
        }
        isConnected = false
    }

    /**
     * The parent's destroy runs first, then the service is unbound only if a connection was seen
     * and not cleared.
     */
    override fun destroy() {
        super.destroy()
        if (isConnected) {
            try {
                context.unbindService(this)
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {}
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        isConnected = true

        val btBinder = iBinder as BluetoothService.BluetoothBinder
        // If the service reports it has not started, no subscription is made and this binding
        // never changes the state.
        if (btBinder.serviceStarted) {
            // flatMap keeps the per-sensor streams from earlier map emissions running next to the
            // ones added for each new map.
            disposable = btBinder.connectionStateObservable
                .flatMap { connectionObservableMap ->
                    Observable.merge(
                        connectionObservableMap.entries.map { sensorConnectionState ->
                            Observable.just(sensorConnectionState)
                                .flatMap { entry ->
                                    entry.value
                                        .map { connectionStateModel ->
                                            SensorConnectionPair(
                                                entry.key,
                                                connectionStateModel
                                            )
                                        }
                                }
                                .distinctUntilChanged { sensorConnectionModel ->
                                    conditionIsMet(
                                        sensorConnectionModel.sensor,
                                        sensorConnectionModel.connectionStateModel
                                    )
                                }
                                .switchMapSingle {
                                    // switchMapSingle drops a pending delay when a new distinct
                                    // result arrives. For example, if a sensor meets the condition
                                    // and then stops meeting it before the delay ends, only false
                                    // is reported.
                                    if (conditionIsMet(it.sensor, it.connectionStateModel)) {
                                        //if conditionIsMet is true, wait for the time in delayObservable
                                        delayObservable(it.sensor)
                                            .map { conditionReason -> Pair(true, conditionReason) }
                                    } else {
                                        Single.just(Pair(false, ""))
                                    }
                                }
                        }
                    )
                }.subscribe({ conditionPair ->
                    val sensorState = (conditionPair.first as Boolean)

                    // The latest emission from any sensor sets both the reason and the state;
                    // results from different sensors are not combined.
                    lastConditionReason = (conditionPair.second as String?)!!
                    setState(sensorState)
                }, { Timber.e(it, "Sensor connection state stream failed") })
        }
    }

    /**
     * Decides, for one sensor and its current connection model, whether this condition holds.
     */
    protected abstract fun conditionIsMet(
        sensor: LanterenSensor,
        connectionStateModel: ConnectionStateModel
    ): Boolean

    /**
     * The Single's delay in completing sets how long a met condition waits before it counts as
     * true, and its string becomes the condition reason.
     */
    abstract fun delayObservable(sensor: LanterenSensor): Single<String>

    override fun getConditionReason(): String {
        return lastConditionReason
    }
}
