/*
 * Records places where the device stays still, driven by location states from a bound location
 * service, and saves a place only when no stored StaticLocation row lies within staticRadius of
 * it. The service is bound when the source state turns true and permissions are held, or later
 * when a permissions-changed broadcast arrives while the source is still true. On connection, the
 * radius and timeout are pushed into the binder and its locationStates stream is subscribed. Each
 * Stationary state may add a database row, then sets the "staticLocationsAvailable" variable from
 * whether any row still has no name. init must run first, since it sets the DAO and service intent
 * used by every later step.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StaticLocation
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder

import timber.log.Timber

import io.reactivex.rxjava3.disposables.Disposable

import java.sql.SQLException
import java.util.concurrent.TimeUnit

@FlowNodeAnnotation(
    name = "Log Static Locations",
    visibility = Level.DEVELOPER,
    category = "Logging",
    description = "This logs static locations which were detected by the location functionality of lanterenXS. " +
            "It will only save new static location. They can be labeled via the 'Label Static Location' item.",
    weight = "1120",
    androidPermissions = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION]
)
open class LogNewStaticLocation : LogCondition(), ServiceConnection {

    /**
     * The Location radius for which the location is treated as a "static location"
     */
    @FlowNodePropertyAnnotation(
        defaultValue = "100",
        name = "Location Radius",
        description = "Location radius",
        visibility = Level.DEVELOPER,
        validation = "required:true, digits:true"
    )
    /**
     * Compared directly with Location.distanceTo, so it acts as a distance in metres. It is also
     * sent to the binder on connection, and a null value throws at the !! uses.
     */
    var staticRadius: Int? = 100

    /**
     * Handles after how many seconds without location update the transition to stationary state should happen.
     */
    @FlowNodePropertyAnnotation(
        defaultValue = "120",
        name = "High Accuracy Timeout",
        description = "Handles after how many seconds without location update the transition to stationary state should happen.",
        visibility = Level.DEVELOPER,
        validation = "required:true, digits:true"
    )
    /**
     * Converted to milliseconds before it reaches the binder, e.g. 120 s becomes 120000 ms.
     */
    var highAccuracyTimeout: Int? = 120 // In seconds

    /**
     * Tags to be used in the static location labeling.
     */
    @FlowNodePropertyAnnotation(
        defaultValue = "",
        name = "Tags",
        description = "Potential tags which can be used in 'Label Static Location' item. (Separated by ';')",
        visibility = Level.DEVELOPER,
        validation = "required:true")
    /**
     * Split on ';' only in init, e.g. "home;work" gives ["home","work"], and an empty string gives
     * a one-element list holding an empty string.
     */
    var potentialTags: String? = ""

    private var mLocationServiceIntent: Intent? = null
    private var mLocationServiceBinder: ILocationServiceBinder? = null

    private var stateDisposable: Disposable? = null
    private var staticLocationDao: Dao<StaticLocation, Int?>? = null
    /**
     * Holds "true" or "false" as text and is rewritten after every Stationary state.
     */
    private var staticLocationsAvailableVariable: Variable? = null

    /**
     * Binds the service when permissions change while the source is true. This covers a source
     * that turned true before permissions were granted, when onSourceStateChanged skipped binding.
     * It depends on mLocationServiceIntent from init.
     */
    private val permissionChangedListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (hasPermissions() && sourceStateIsTrue()) {
                this@LogNewStaticLocation.context.applicationContext.bindService(mLocationServiceIntent!!, this@LogNewStaticLocation, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Only unregisters the permission receiver. An unregister failure, such as a receiver that was
     * never registered, is logged rather than thrown.
     */
    override fun destroy() {
        try {
            context.unregisterReceiver(permissionChangedListener)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @Throws(SQLException::class)
    override fun init() {
        // init database
        staticLocationDao = lanterenXS.getInstance().dbHelper.staticLocationDao

        mLocationServiceIntent = Intent(context, LocationService::class.java)

        // Created with the text "false" as its starting value, so readers see a value before the
        // first Stationary state.
        staticLocationsAvailableVariable = Variable.getOrCreateVariable("staticLocationsAvailable", "String", "false")

        // Checking for variable, thus we don't overwrite it with potentially new values.
        if (Variables.getInstance().get("staticLocationsTags") == null){
            val listTags: List<String> = potentialTags?.split(";") ?: emptyList()
            Variable.getOrCreateVariable(
                "staticLocationsTags", "String",
                Gson().toJson(listTags,  object : TypeToken<List<String>>(){}.type))
        }

        // Not exported, so only broadcasts from inside the app reach the receiver.
        BroadcastUtil.registerBroadcastReceiver(
            context,
            permissionChangedListener,
            IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * The source state is checked again because it may have turned false between bindService and
     * this callback. The as? cast leaves the binder null if the service returns another binder
     * type, and then nothing is configured or subscribed.
     */
    override fun onServiceConnected(componentName: ComponentName, service: IBinder?) {
        if (sourceStateIsTrue()){
            mLocationServiceBinder = service as? ILocationServiceBinder
            mLocationServiceBinder?.apply {
                setRadius(staticRadius!!)
                setHighAccuracyTimeout(TimeUnit.SECONDS.toMillis(highAccuracyTimeout!!.toLong()).toInt())
                // The disposable is kept so that a false source state can stop state delivery.
                stateDisposable = locationStates.subscribe { updateNewStaticLocations(it) }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only the binder reference is cleared. The state subscription stays until the source
        // state turns false.
        mLocationServiceBinder = null
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState){
            if (hasPermissions()) {
                context.applicationContext.bindService(mLocationServiceIntent!!, this, Context.BIND_AUTO_CREATE)
            }
        } else {
            // The subscription is disposed before unbinding so that no further states reach
            // updateNewStaticLocations. unbindService throws if nothing is bound, such as when
            // permissions were missing, and that is logged here.
            stateDisposable?.takeIf { it.isDisposed().not() }?.dispose()
            try {
                context.applicationContext.unbindService(this)
            } catch (e: Exception) {
                Timber.e(e)
            }
            mLocationServiceBinder = null
        }
    }

    /**
     * Any state other than Stationary is ignored. The method also returns without effect when
     * there is no bound binder, no last static location, or no DAO.
     */
    open fun updateNewStaticLocations(state: LocationStateMachine.LocationState) {
        if (state is LocationStateMachine.Stationary) {
            val currentLocation = mLocationServiceBinder?.lastStaticLocation ?: return
            val dao = staticLocationDao ?: return
            val allStaticLocations = dao
                .queryForAll()
                .map {
                    // Stored rows become Location objects only for distance checks. Null
                    // coordinates fall back to 0.0, and accuracy is copied but plays no part in
                    // the comparison.
                    Location("static_location").apply {
                        longitude = it.longitude ?: 0.0
                        latitude = it.latitude ?: 0.0
                        accuracy = it.accuracy ?: 0.0f
                    }
                }
                .toList()

            // If our current static location is within the radius/accuracy, it's not a new static location
            val isNewStaticLocation = allStaticLocations.any { oldLoc ->
                currentLocation.distanceTo(oldLoc) < staticRadius!!
            }.not()

            // With a radius of 100, a stored row 80 m away blocks the insert, while rows at 150 m
            // do not. An empty table always leads to an insert.
            if (isNewStaticLocation) {
                // No static location within known radius/accuracy found, so we can log this as a new static location

                val newStaticLocation: StaticLocation = StaticLocation().apply {
                    latitude = currentLocation.latitude
                    longitude = currentLocation.longitude
                    accuracy = currentLocation.accuracy
                    radius = staticRadius
                    // The timestamp comes from CalendarUtil rather than from the location fix.
                    timeStamp = CalendarUtil.getCurrentTimeInMillis()
                }
                // Save in DB.
                dao.createOrUpdate(newStaticLocation)
            }

            // Query for static locations which have not been labeled yet. If there is one, a new static location is 'available'.
            val staticLocationsAvailable = dao.query(
                dao.queryBuilder().where().isNull("name").prepare()
            ).isNotEmpty()
            // The value is computed after any insert, so a row stored a moment ago with no name
            // makes this "true".
            staticLocationsAvailableVariable?.setValue(staticLocationsAvailable.toString())
        }
    }
}
