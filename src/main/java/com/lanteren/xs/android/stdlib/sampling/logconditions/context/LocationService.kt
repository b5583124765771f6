/*
 * Runs a bound Android service that feeds a LocationStateMachine by turning platform callbacks
 * into numbered messages. Fused location updates, geofence transitions and the timeout alarm each
 * come back as a PendingIntent aimed at this same service with its own action. onStartCommand
 * sorts them by action into messages 1 (timeout), 2 (location) and 3 (geofence). onCreate must run
 * first, because it builds the state machine that almost every other method dereferences with !!.
 * Binding registers with the EventBus and sends message 4; unbinding unregisters, sends 5 and
 * stops the service. LocalBinder gives clients the machine's settings, its current state and its
 * state stream.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.receiver.WarningsUpdatedEvent
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class LocationService : Service(), ILocationService {

    /**
     * This PendingIntent targets this service with LOCATION_ACTION, so fused updates arrive in
     * onStartCommand. FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
     */
    private val locationPi: PendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(applicationContext, Intent(applicationContext,
                LocationService::class.java).setAction(LOCATION_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT, true)
    }

    private val geofencePi: PendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(applicationContext, Intent(applicationContext,
                LocationService::class.java).setAction(GEOFENCE_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT, true)
    }

    /**
     * It is built without flags. cancelTimeoutUpdate and requestTimeoutUpdate cancel the alarm by
     * passing this same instance.
     */
    private val timeoutPi: PendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(applicationContext, Intent(applicationContext,
                LocationService::class.java).setAction(TIMEOUT_ACTION))
    }

    private val mEventBus: EventBus by lazy { EventBus.getDefault() }

    /**
     * Every onBind returns this same binder.
     */
    private val mBinder: IBinder = LocalBinder()

    /**
     * It stays null until onCreate, and every use dereferences it with !!, so any use before
     * onCreate throws.
     */
    private var locationStateMachine: LocationStateMachine? = null

    private val alarmManager: AlarmManager by lazy { ContextCompat.getSystemService(applicationContext, AlarmManager::class.java)!! }

    private val fusedLocationProviderClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    private val geofencingClient: GeofencingClient by lazy {
        LocationServices.getGeofencingClient(applicationContext)
    }

    /* tries to connect again */
    private fun reconnect() {
        Timber.log(Log.DEBUG, "GoogleApiClient wasn't connected, try to reconnect...")
        locationStateMachine!!.sendMessage(5)
        locationStateMachine!!.sendMessage(4)
    }

    /* Api calls */
    @SuppressLint("MissingPermission")
    override fun requestLocationUpdate(priority: Int, interval: Long, fastestInterval: Long,
                                       smallestDisplacement: Float) {
        try {
            // Clears any earlier request tied to locationPi before the new one is added.
            fusedLocationProviderClient.removeLocationUpdates(locationPi)
            // With interval 60000, fastestInterval 10000 and smallestDisplacement 50, updates are
            // asked for about every 60 s, no faster than every 10 s, and only after 50 m of
            // movement.
            val locationRequest = LocationRequest.Builder(interval)
                    .setMinUpdateIntervalMillis(fastestInterval)
                    .setIntervalMillis(interval)
                    .setMinUpdateDistanceMeters(smallestDisplacement)
                    .setPriority(priority)
                    .build()
            fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest, locationPi)
        } catch (e: IllegalStateException) {
            reconnect()
        }

    }

    override fun cancelLocationUpdate() {
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationPi)
        } catch (e: IllegalStateException) {
            reconnect()
        }

    }

    @SuppressLint("MissingPermission")
    override fun requestGeofenceUpdate(requestID: String, location: Location, radius: Int,
                                       geofenceTransition: Int, loiteringDelay: Int) {
        try {
            // Removes any geofence with the same ID first, so registering an ID again replaces its
            // region.
            geofencingClient.removeGeofences(listOf(requestID))
            // Builds a circle of radius metres around the given location that never expires. The
            // loitering delay in milliseconds applies to dwell transitions.
            val geofence = Geofence.Builder().setRequestId(requestID)
                    .setTransitionTypes(geofenceTransition)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setLoiteringDelay(loiteringDelay)
                    .setCircularRegion(location.latitude, location.longitude, radius.toFloat())
                    .build()
            val geofencingRequest = GeofencingRequest.Builder().addGeofence(geofence)
                    .build()
            geofencingClient.addGeofences(geofencingRequest, geofencePi)
        } catch (e: IllegalStateException) {
            reconnect()
        }
    }

    override fun cancelGeofenceUpdate() {
        try {
            // Removes every geofence registered through geofencePi, not just one ID.
            geofencingClient.removeGeofences(geofencePi)
        } catch (e: IllegalStateException) {
            reconnect()
        }
    }

    override fun requestTimeoutUpdate(highAccuracyTimeout: Int) {
        // Cancelling first keeps at most one timeout pending. With a timeout of 30000, the alarm
        // fires 30 s of elapsed realtime later, even if the device sleeps, and reaches
        // onStartCommand as TIMEOUT_ACTION, which becomes message 1.
        alarmManager.cancel(timeoutPi)
        AlarmManagerUtil.setAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, timeoutPi,
                SystemClock.elapsedRealtime() + highAccuracyTimeout)
        Timber.log(Log.DEBUG, "Next timeout set to trigger in: $highAccuracyTimeout ms")
    }

    override fun cancelTimeoutUpdate() {
        alarmManager.cancel(timeoutPi)
    }

    override fun connect() {
        // Connecting sends message 6, not the 4 that onBind sends.
        locationStateMachine!!.sendMessage(6)
    }

    /**
     * Removes both the location and the geofence registrations. If the client is in an illegal
     * state, the exception is only logged and no reconnect is tried.
     */
    override fun disconnect() {
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationPi)
            geofencingClient.removeGeofences(geofencePi)
        } catch (e: IllegalStateException) {
            Timber.log(Log.DEBUG, e.message)
        }
    }

    /**
     * This reference is used only for register and unregister; posting goes through mEventBus.
     * Both point to the default bus.
     */
    private val eventBus: EventBus = EventBus.getDefault()
    override fun onBind(intent: Intent): IBinder? {
        eventBus.register(this)
        locationStateMachine!!.sendMessage(4)
        return mBinder
    }


    override fun onCreate() {
        // A missing Play services install or a disabled provider only shows a toast. The state
        // machine is still created.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        val context = applicationContext
        if (status != ConnectionResult.SUCCESS) {
            lanterenXS.getInstance().showToast(context.getString(R.string.error_play_services, "Log Location"), Toast.LENGTH_LONG)
        }
        val locationManager = (ContextCompat
                .getSystemService(context, LocationManager::class.java))!!

        // The toast appears if either GPS or network location is disabled.
        if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            lanterenXS.getInstance().showToast(context.getString(R.string.error_location_disabled, "Log Location"), Toast.LENGTH_LONG)
        }
        locationStateMachine = LocationStateMachine.makeLSM(this)
    }


    override fun onDestroy() {
        // Removes the registrations on destroy only when the machine is not in its Paused state.
        if (locationStateMachine!!.state !is LocationStateMachine.Paused) {
            disconnect()
        }
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: WarningsUpdatedEvent) {
        // Reconnects when an update to a LOCATION_DISABLED warning reports changedIsActive as
        // false.
        if (event.warning.warningType == StudyWarning.WarningType.LOCATION_DISABLED && !event.changedIsActive) {
            reconnect()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val extras = intent.extras
            // A timeout needs no extras. The geofence and location branches run only when the
            // intent has extras, which become the message data.
            if (TIMEOUT_ACTION == intent.action) {
                locationStateMachine!!.sendMessage(1)
            } else if (GEOFENCE_ACTION == intent.action && extras != null) {
                // The transition type and the triggering location are copied into the extras under
                // the companion keys. If parsing yields null, message 3 is still sent, carrying
                // the original extras.
                val geofencingEvent = GeofencingEvent.fromIntent(intent)
                val message: Message = locationStateMachine!!.obtainMessage(3)
                if (geofencingEvent != null) {
                    extras.putInt(GEOFENCE_TRANSITION, geofencingEvent.geofenceTransition)
                    extras.putParcelable(GEOFENCE_LOCATION, geofencingEvent.triggeringLocation)
                }
                message.data = extras
                locationStateMachine!!.sendMessage(message)
            } else if (LOCATION_ACTION == intent.action && extras != null) {
                // Message 2 is sent only when the result holds a last location. That location is
                // also posted as a LocationEvent for other subscribers.
                if (LocationResult.hasResult(intent)) {
                    val message: Message = locationStateMachine!!.obtainMessage(2)
                    val location = LocationResult.extractResult(intent)?.lastLocation
                    if (location != null) {
                        extras.putParcelable(LOCATION_LOCATION, location)
                        message.data = extras
                        locationStateMachine!!.sendMessage(message)
                        mEventBus.post(LocationEvent(location))
                    }
                }
            }
        }
        // After the process is killed, the service is not restarted to deliver a null intent.
        return START_NOT_STICKY
    }


    /**
     * Unbinding ends the service's life: it sends message 5 and stops itself.
     */
    override fun onUnbind(intent: Intent): Boolean {
        eventBus.unregister(this)
        locationStateMachine!!.sendMessage(5)
        stopSelf()
        return super.onUnbind(intent)
    }

    /**
     * Sends message 7 with the requested state under the key "key_state_override".
     */
    fun overrideState(state: Int) {
        val message = locationStateMachine!!.obtainMessage(7)
        val b = Bundle()
        b.putInt("key_state_override", state)
        message.data = b
        locationStateMachine!!.sendMessage(message)
    }


    inner class LocalBinder : Binder(), ILocationServiceBinder {

        override fun getHighAccuracyTimeout(): Int {
            return locationStateMachine!!.highAccuracyTimeout.toInt()
        }

        override fun setHighAccuracyTimeout(highAccuracyTimeout: Int) {
            locationStateMachine!!.highAccuracyTimeout = highAccuracyTimeout
        }

        override fun getRadius(): Int {
            return locationStateMachine!!.radius.toInt()
        }

        override fun setRadius(radius: Int) {
            locationStateMachine!!.radius = radius
        }

        override fun overrideState(state: Int) {
            this@LocationService.overrideState(state)
        }

        /**
         * The cast throws if the machine's current state is not a LocationState.
         */
        override val lastState: LocationStateMachine.LocationState
            get() = locationStateMachine!!.state as LocationStateMachine.LocationState

        override val locationStates: io.reactivex.rxjava3.core.Observable<LocationStateMachine.LocationState>
            get() = locationStateMachine!!.stateObservable

        /**
         * This is null when the machine's static detector has not yet recorded a location.
         */
        override val lastStaticLocation: Location?
            get() = locationStateMachine!!.locationStaticDetector.lastStatic
    }

    companion object {
        /**
         * These strings serve both as the intent actions of the PendingIntents and as the bundle
         * keys that onStartCommand writes into messages.
         */
        const val LOCATION_ACTION = "LOCATION_ACTION"
        const val GEOFENCE_ACTION = "GEOFENCE_ACTION"
        const val TIMEOUT_ACTION = "TIMEOUT_ACTION"
        const val GEOFENCE_TRANSITION = "GEOFENCE_TRANSITION"
        const val GEOFENCE_LOCATION = "GEOFENCE_LOCATION"
        const val LOCATION_LOCATION = "LOCATION_LOCATION"
    }
}
