/*
 * Hosts the Bluetooth controller for as long as the service lives. A start without an action makes
 * the controller connect every sensor. Starts carrying a connect, rescan or force-reconnect action
 * and a sensor MAC come from alarms that this service set at the controller's request. The
 * controller calls back through BluetoothContract.Service to queue data points and to schedule or
 * cancel those alarms. Bound clients such as HomeScreenActivity get a BluetoothBinder that exposes
 * the started flag, the sensors' connection states and sensor commands.
 */
package com.lanteren.xs.android.core.bluetooth.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import com.lanteren.xs.android.apiclient.LanterenApiClient
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import com.lanteren.xs.android.core.bluetooth.contract.BluetoothContract
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.di.DatabaseScope
import com.lanteren.xs.android.core.sync.LanterenDataHandler
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil
import io.reactivex.rxjava3.core.Observable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * Keeps the coupled sensors connected while sampling runs: the controller does the Bluetooth work,
 * this service writes what it reads to Unisens and schedules its delayed reconnects as alarms that
 * come back as commands.
 */
class BluetoothService : Service(), BluetoothContract.Service, KoinComponent {

    /**
     * Fetched from the Koin database scope in onCreate, with this service as its parameter; every
     * other method needs it set.
     */
    private lateinit var controller: BluetoothContract.Controller
    private val dataHandler = LanterenDataHandler()
    /**
     * True only between a start without an action and onDestroy.
     */
    private var serviceStarted = false

    /**
     * An inner class, so the flag and the controller are read live from the service. Each read of
     * connectionStateObservable builds a new bridged stream over the controller's.
     */
    inner class BluetoothBinder : Binder() {
        val serviceStarted: Boolean
            get() = this@BluetoothService.serviceStarted

        /**
         * Each coupled sensor with the stream of its connection states, for observers on RxJava 3 (the
         * controller works on RxAndroidBle's RxJava 2).
         */
        val connectionStateObservable: Observable<Map<LanterenSensor, Observable<ConnectionStateModel>>>
            get() = controller.getConnectionStateObservable().toRxJava3()
                .map { sensors -> sensors.mapValues { it.value.toRxJava3() } }

        fun stopSensors() = controller.stopAllSensors()

        fun writeLanterenAttributeToSensor(data: WritableSensorData) = controller.writeLanterenAttributeToSensor(data)
    }

    override fun onCreate() {
        super.onCreate()
        controller = get<DatabaseScope>().scope.get<BluetoothContract.Controller> { parametersOf(this) }
    }

    override fun onBind(intent: Intent?): IBinder = BluetoothBinder()

    /**
     * A start connects every sensor that should be connected; the delayed commands carry the MAC
     * of the one sensor they are for.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The MAC extra matters only to the three scheduled actions.
        val sensorMac = intent?.getStringExtra(EXTRA_SENSOR_MAC) ?: ""
        when (intent?.action) {
            ACTION_CONNECT -> controller.reconnectToSensor(sensorMac)
            ACTION_RESCAN -> controller.rescanDevice(sensorMac)
            ACTION_FORCE_RECONNECT -> controller.forceReconnect(sensorMac)
            else -> {
                // This branch also takes the null intent the system delivers when it restarts a
                // killed START_STICKY service that has no pending start, so the sensors reconnect
                // after such a restart.
                controller.establishBluetoothConnection()
                serviceStarted = true
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        Timber.d("Bluetooth service destroyed")
        // Cleared before the controller disconnects, so bound clients stop seeing a started
        // service first.
        serviceStarted = false
        controller.terminateBluetoothConnection()
        super.onDestroy()
    }

    /**
     * Hands the point to the data handler, which writes it on the main thread; false if it could
     * not be queued.
     */
    override fun writeDataToUnisens(point: LanterenDataPoint): Boolean {
        // The data point travels as a parcelable in the message's data bundle.
        val message = Message.obtain(null, LanterenApiClient.MESSAGE_CODE_DATA_POINT)
        message.data = Bundle().apply { putParcelable(LanterenApiClient.KEY_DATA_POINT, point) }
        // Handler.sendMessage returns false when its message queue no longer accepts messages.
        return dataHandler.sendMessage(message)
    }

    override fun delayedConnectToSensor(sensorMac: String) = schedule(ACTION_CONNECT, sensorMac, CONNECT_DELAY_SECONDS)

    override fun delayedRescanOfSensor(sensorMac: String) = schedule(ACTION_RESCAN, sensorMac, RESCAN_DELAY_SECONDS)

    /**
     * Each call moves the forced reconnect back, so it fires only when the sensor stays silent.
     */
    override fun delayedForceReconnect(sensorMac: String) =
        schedule(ACTION_FORCE_RECONNECT, sensorMac, FORCE_RECONNECT_DELAY_SECONDS)

    /**
     * Pending intents match on the request code (the MAC's hash) and the action, not on extras, so
     * the ones rebuilt here find the alarms schedule set. An alarm that was never set is simply
     * not found.
     */
    override fun cancelPendingIntentsForSensor(sensorMac: String) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        listOf(ACTION_CONNECT, ACTION_RESCAN, ACTION_FORCE_RECONNECT)
            .forEach { alarmManager.cancel(pendingIntent(it, sensorMac)) }
    }

    private fun schedule(action: String, sensorMac: String, inSeconds: Long) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // AlarmManager replaces an alarm that has an equal pending intent, and FLAG_UPDATE_CURRENT
        // refreshes its extra. So force reconnects requested at 0 and 3 min fire once, at 13 min.
        // When an alarm fires, the intent starts this service and onStartCommand receives the
        // action and MAC.
        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent(action, sensorMac), inSeconds)
    }

    /**
     * One pending intent per action and sensor, so a new one replaces the sensor's earlier one.
     */
    private fun pendingIntent(action: String, sensorMac: String): PendingIntent =
        PendingIntentUtil.getService(
            this,
            sensorMac.hashCode(),
            Intent(this, BluetoothService::class.java).setAction(action).putExtra(EXTRA_SENSOR_MAC, sensorMac),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

    companion object {
        private const val ACTION_CONNECT = "com.lanteren.xs.android.bluetooth.CONNECT"
        private const val ACTION_RESCAN = "com.lanteren.xs.android.bluetooth.RESCAN"
        private const val ACTION_FORCE_RECONNECT = "com.lanteren.xs.android.bluetooth.FORCE_RECONNECT"
        private const val EXTRA_SENSOR_MAC = "sensorMac"
        private const val CONNECT_DELAY_SECONDS = 5L
        private const val RESCAN_DELAY_SECONDS = 60L
        private const val FORCE_RECONNECT_DELAY_SECONDS = 10 * 60L

        fun start(context: Context) {
            // A start without an action reaches the connect-all branch of onStartCommand.
            context.startService(Intent(context, BluetoothService::class.java))
        }

        fun stop(context: Context) {
            // Stopping leads to onDestroy, which terminates the controller's connections.
            context.stopService(Intent(context, BluetoothService::class.java))
        }
    }
}

/**
 * The latest connection state of each sensor, emitted anew whenever one of them changes.
 */
fun Observable<Map<LanterenSensor, Observable<ConnectionStateModel>>>.composeToSensorConnectionModelMap(): Observable<Map<LanterenSensor, ConnectionStateModel>> =
    switchMap { sensors ->
        if (sensors.isEmpty()) Observable.just(emptyMap<LanterenSensor, ConnectionStateModel>())
        else Observable.combineLatest(sensors.map { (sensor, states) -> states.map { sensor to it } }) { pairs ->
            @Suppress("UNCHECKED_CAST")
            pairs.associate { it as Pair<LanterenSensor, ConnectionStateModel> }
        }
    }

/**
 * Bridges the controller's RxJava 2 stream to RxJava 3 by subscribing inside create. tryOnError
 * drops an error that arrives after the downstream is gone instead of passing it to the global
 * error handler.
 */
private fun <T : Any> io.reactivex.Observable<T>.toRxJava3(): Observable<T> =
    Observable.create { emitter ->
        val disposable = subscribe({ emitter.onNext(it) }, { emitter.tryOnError(it) }, { emitter.onComplete() })
        // Disposing the RxJava 3 subscription disposes the RxJava 2 one, so HomeScreenActivity's
        // dispose reaches the controller's stream.
        emitter.setCancellable { disposable.dispose() }
    }
