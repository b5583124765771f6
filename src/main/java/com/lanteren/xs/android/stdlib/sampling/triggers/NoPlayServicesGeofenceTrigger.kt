/*
 * Tracks several geofences parsed from a CSV property without Play Services. It compares each
 * LocationEvent from the EventBus against every fence's radius and fires on entry, exit or a
 * completed stay. init parses the CSV into geofenceList and listens for a permissions-changed
 * broadcast. onSourceStateChanged binds LocationService and registers on the bus while the source
 * is active, and undoes both when it is not. onEvent keeps activeGeofences as the fences that
 * contained the previous location and diffs it against the current set. Stays are timed by one
 * elapsed-wakeup alarm per fence id, kept in alarmHashMap and handled in onBroadcastReceived;
 * destroy cancels any pending alarms.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.StringReader
import com.univocity.parsers.csv.CsvParser
import com.univocity.parsers.csv.CsvParserSettings
import timber.log.Timber

/**
 * This FlowNode triggers if one of the configured geofence areas is entered, left or stayed in. For this to work,
 * the app must have the [Manifest.permission.ACCESS_FINE_LOCATION] permission.
 */
@Suppress("DEPRECATION")
@FlowNodeAnnotation(
    name = "Multi Geofence Trigger",
    description = "This event fires if a given geofence was entered, left or the participant is staying in it over some time.",
    weight = "1016",
    category = "Context",
    visibility = Level.DEVELOPER,
    androidPermissions = [Manifest.permission.ACCESS_FINE_LOCATION]
)
/**
 * The class implements ServiceConnection itself, so the same object is passed to bindService and
 * to unbindService.
 */
class NoPlayServicesGeofenceTrigger : Trigger(), ServiceConnection, BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(
        name = "Geofences (CSV)",
        description = "Geofences in a CSV format ('id,name,latitude,longitude,radius,mode,durationOfStay'). The mode requires one of 'stay', 'enter' or 'exit'.  ",
        defaultValue = "",
        visibility = Level.DEVELOPER,
        validation = "required:true"
    )
    /**
     * Each row is id,name,latitude,longitude,radius,mode,durationOfStay. The string is parsed only
     * in init, so later changes take effect only when init runs again.
     */
    var geofences: String? = ""

    private val eventBus = EventBus.getDefault()
    /**
     * Set only while the service is connected and the source state is true.
     */
    private var locationBinder: ILocationServiceBinder? = null
    /**
     * Records that bindService was requested, so unbindService is called only after a bind.
     */
    private var serviceBound = false
    private var locationServiceIntent: Intent? = null
    private var alarmManager: AlarmManager? = null
    /**
     * Holds every fence from the CSV, while activeGeofences holds those that contained the last
     * reported location.
     */
    private val geofenceList = arrayListOf<Geofence>()
    private val activeGeofences = arrayListOf<Geofence>()
    /**
     * Maps a geofence id to its stay alarm; a key is present only while a stay timer for that
     * fence is running.
     */
    private val alarmHashMap = hashMapOf<Int, PendingIntent>()
    private val permissionChangedListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If permissions are granted while the source is already active, binding happens here,
            // because onSourceStateChanged skipped it.
            if (hasPermissions() && sourceStateIsTrue()) {
                serviceBound = true
                this@NoPlayServicesGeofenceTrigger.context.applicationContext.bindService(locationServiceIntent!!, this@NoPlayServicesGeofenceTrigger, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Parses the configured geofences and listens for permission changes.
     */
    override fun init() {
        // The bind calls dereference this intent with !!, so they require init to have run.
        locationServiceIntent = Intent(context, LocationService::class.java)
        alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)
        // parseCsv returns an empty list on any error, so a malformed property leaves the node
        // with no fences.
        geofenceList.addAll(parseCsv())
        // The receiver is registered as not exported, so only broadcasts from this app reach the
        // listener.
        BroadcastUtil.registerBroadcastReceiver(context, permissionChangedListener, IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Compares a new location with the configured geofences and triggers
     * for geofences that were entered or left, or schedules an alarm for
     * geofences the participant has to stay in.
     *
     * @param event The event the flow node reacts to.
     */
    @Subscribe
    fun onEvent(event: LocationEvent) {
        val currentGeofences = event.location.let { location ->
            geofenceList.filter {
                // The comparison is strict: with radius 100 and a distance of exactly 100 m, the
                // location counts as outside.
                location.distanceTo(it.locationFromGeofence()) < it.radius
            }
        }

        // First check activeGeofences for Exit and Stay
        activeGeofences.forEach {
            when (it.mode) {
                // Exit fires for a fence that contained the previous location but not the current
                // one.
                GeofenceMode.exit -> {
                    if (!currentGeofences.contains(it)) {
                        trigger("Geofence ${it.name} was left: Latitude= ${it.latitude}|Longitude= ${it.longitude}|Radius=${it.radius}")
                    }
                }

                GeofenceMode.stay -> {
                    // Active minus current gives the fences just left. If this stay fence is among
                    // them, its alarm is cancelled, so leaving before the duration elapses
                    // produces no trigger.
                    val diff = activeGeofences.toMutableList().apply { removeAll(currentGeofences) }
                    if (diff.contains(it)) {
                        alarmHashMap[it.id]?.let { pendingIntent ->
                            alarmManager?.cancel(pendingIntent)
                        }
                        alarmHashMap.remove(it.id)
                    }
                }

                GeofenceMode.enter -> {}
            }
        }

        // Then check the current geofences for Enter and Stay
        currentGeofences.forEach {
            when (it.mode) {
                // Enter fires only on the step from outside to inside, not on every location
                // reported inside.
                GeofenceMode.enter -> {
                    if (!activeGeofences.contains(it)) {
                        trigger("Geofence ${it.name} was entered: Latitude= ${it.latitude}|Longitude= ${it.longitude}|Radius=${it.radius}")
                    }
                }

                GeofenceMode.exit -> {
                    // Do nothing
                }

                GeofenceMode.stay -> {
                    // Current minus active gives the fences just entered. An alarm is started only
                    // if none is already running for this id.
                    val diff = currentGeofences.toMutableList().apply { removeAll(activeGeofences) }
                    if (diff.contains(it) && !alarmHashMap.containsKey(it.id)) {
                        val pendingIntent = getPendingIntentForGeofenceId(it.id)
                        alarmHashMap[it.id] = pendingIntent
                        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager!!, pendingIntent, it.durationOfStay.toLong())
                    }
                }
            }
        }

        // The active set is replaced only after both passes, because both compare against the
        // previous location's set.
        activeGeofences.clear()
        activeGeofences.addAll(currentGeofences)
    }

    override fun onBroadcastReceived(intent: Intent?, sourceStateIsTrue: Boolean) {
        // Intents without the extra did not come from a stay alarm of this node and are ignored.
        if (intent == null || !intent.hasExtra("GeofenceID")) {
            return
        }

        val id = intent.getIntExtra("GeofenceID", -1)
        // Removing the entry lets a later re-entry start a new alarm. Every fence with this id
        // fires, so duplicate ids in the CSV each trigger.
        alarmHashMap.remove(id)
        geofenceList
            .filter { g -> g.id == id }
            .forEach { g ->
                trigger("Stayed in geofence ${g.name}: Latitude= ${g.latitude}|Longitude= ${g.longitude}|Radius=${g.radius}")
            }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        if (sourceStateIsTrue()) {
            // The safe cast leaves null when the binder has another type.
            locationBinder = service as? ILocationServiceBinder
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        locationBinder = null
    }

    override fun destroy() {
        super.destroy()
        // Outstanding alarms are cancelled so that no stay trigger arrives after destroy.
        alarmHashMap.forEach { (_, pendingIntentStay) -> alarmManager?.cancel(pendingIntentStay) }
        alarmHashMap.clear()
        try {
            // Unregistering throws if the receiver is not registered; the error is only logged.
            context.unregisterReceiver(permissionChangedListener)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Method fired when the state of a previous FlowNode has changed.
     *
     * @param source  The FlowNode for which the node has changed.
     * @param sourceState  The new state of the FlowNode.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // Without permissions, binding is left to permissionChangedListener, but the bus
            // registration below still happens.
            if (hasPermissions()) {
                serviceBound = true
                context.applicationContext.bindService(locationServiceIntent!!, this, Context.BIND_AUTO_CREATE)
            }
            eventBus.register(this)
        } else {
            eventBus.unregister(this)
            try {
                // Unbinding happens only after a bind was requested; otherwise unbindService would
                // throw for an unbound connection.
                if (serviceBound) {
                    serviceBound = false
                    context.applicationContext.unbindService(this)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }

            // The binder is cleared even when no unbind was needed.
            locationBinder = null
        }
    }

    /**
     * Builds an intent addressed to this node with the fence id as an extra, which
     * onBroadcastReceived reads back. It requires the node id to be set.
     */
    private fun getPendingIntentForGeofenceId(geofenceId: Int): PendingIntent =
        lanterenXS.getInstance()
            .getIntentToFlowNode(context, id!!)
            .apply { putExtra("GeofenceID", geofenceId) }
            .let { lanterenXS.getInstance().getPendingIntent(context, it) }

    /**
     * Rows whose first column is not an integer, such as a header row, are skipped, and a missing
     * seventh column means 300. Any other bad row makes the whole CSV yield an empty list, after
     * logging and a toast. A null property also yields an empty list.
     */
    internal fun parseCsv(): Collection<Geofence> {
        try {
            // "&#10;" is turned back into a newline, so a property stored on one line still parses
            // as several CSV rows.
            geofences?.replace("&#10;", "\n")?.let { csv ->
                val settings = CsvParserSettings().apply { detectFormatAutomatically(',', ';') }
                // The parser picks ',' or ';' as the delimiter from the content.
                val parsed = CsvParser(settings).parseAll(StringReader(csv))
                return parsed
                    .filter { it[0].toIntOrNull() != null }
                    .map {
                        // For example, the row "1,Home,52.5,13.4,150,Enter" gives id 1, radius
                        // 150, mode enter after lowercasing, and durationOfStay 300.
                        Geofence(
                            id = it[0].toInt(),
                            name = it[1],
                            latitude = it[2].toDoubleWithCommaOrPoint(),
                            longitude = it[3].toDoubleWithCommaOrPoint(),
                            radius = it[4].toInt(),
                            mode = GeofenceMode.valueOf(it[5].lowercase()),
                            durationOfStay = it.getOrNull(6)?.toInt() ?: 300
                        )
                    }
            }
        } catch (e: Exception) {
            Timber.e(e, context.getString(R.string.csv_format_error))
            lanterenXS.getInstance().showToast(context.getString(R.string.csv_format_error), Toast.LENGTH_LONG)
        }
        return emptyList()
    }
}
