/*
 * Registers one circular geofence with the Play Services geofencing client while the source node
 * is active, and fires the trigger when a matching transition event arrives on the default
 * EventBus. init must run first. It builds the Geofence from the configured properties, which the
 * geofencingRequest getter then wraps. A true source state registers the node on the bus and adds
 * the request with a broadcast PendingIntent aimed at GeofenceBroadcastReceiver. onEvent fires
 * only when an event names this geofence and its transition equals the configured type. A false
 * source state unregisters from the bus and removes the geofences tied to that same PendingIntent.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.GeofenceBroadcastReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * This FlowNode triggers if a configured geofence area is entered, left or stayed in. For this to work,
 * the app must have the [Manifest.permission.ACCESS_FINE_LOCATION] and [Manifest.permission.ACCESS_BACKGROUND_LOCATION]
 * permissions.
 */
@FlowNodeAnnotation(
    name = "Geofence Trigger",
    description = "This event fires if a given geofence was entered, left or the participant is staying in it over some time.",
    weight = "1013", category = "Context", visibility = Level.ALPHA,
    androidPermissions = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION]
)
/**
 * Lint's missing-permission check is silenced for the geofencing calls below; the required
 * location permissions are declared in the annotation above instead.
 */
@SuppressLint("MissingPermission")
class GeofenceTrigger : Trigger() {

    @FlowNodePropertyAnnotation(
        name = "Latitude", description = "Latitude of the geofence.",
        validation = "required:true, decimal:true", defaultValue = "0", visibility = Level.ALPHA
    )
    /**
     * These nullable properties are filled from the node's configuration. init dereferences
     * latitude, longitude, radius and durationOfStay with !!, so a null value makes init throw.
     */
    var latitude: Double? = 0.0

    @FlowNodePropertyAnnotation(
        name = "Longitude", description = "Longitude of the geofence.",
        validation = "required:true, decimal:true", defaultValue = "0", visibility = Level.ALPHA
    )
    var longitude: Double? = 0.0

    @FlowNodePropertyAnnotation(
        name = "Radius", description = "Radius of the given geofence in meter.",
        validation = "required:true, digits:true", defaultValue = "100", visibility = Level.ALPHA
    )
    var radius: Int? = 100

    @FlowNodePropertyAnnotation(
        name = "Geofence Type", description = "Specifies if the trigger will be triggered by entering, leaving or staying in the bounds of the geofence. Options [Enter, Stay, Exit].",
        validation = "required:true, oneOf: [\"Enter\", \"Stay\", \"Exit\"]",
        defaultValue = "Enter",
        visibility = Level.ALPHA
    )
    /**
     * Matched case-sensitively against "Enter", "Stay" and "Exit" here, in transitionType and in
     * onEvent.
     */
    var geofenceType: String? = "Enter"

    @FlowNodePropertyAnnotation(
        name = "Duration of Stay", description = "Specifies how long the participant must stay in the geofence in seconds to trigger it. Only needed if the geofence type is " +
                "'Stay'.",
        validation = "required:true, digits:true", defaultValue = "300", visibility = Level.ALPHA
    )
    /**
     * Given in seconds. init multiplies it by 1000 to get the loitering delay in milliseconds, so
     * the default 300 becomes 300000 ms. It only matters for the Dwell transition.
     */
    var durationOfStay: Int? = 300

    @FlowNodePropertyAnnotation(
        name = "Initial Trigger", description = "Specifies if the geofence should trigger the initial location of the participant dependent on the geofence.",
        defaultValue = "false", visibility = Level.ALPHA
    )
    var initialTrigger: Boolean? = false

    private val mEventBus by lazy { EventBus.getDefault() }
    /**
     * Created on first use, which is the first true source state, so the context is read only once
     * the node is active.
     */
    private val geofencingClient: GeofencingClient by lazy { LocationServices.getGeofencingClient(context) }
    private val geofencePendingIntent: PendingIntent by lazy {
        // Being lazy, the same PendingIntent object is passed to addGeofences and removeGeofences,
        // so removal matches the earlier registration.
        lanterenXS.getInstance().getPendingIntentToBroadcast(context, Intent(context, GeofenceBroadcastReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT, true)
    }
    /**
     * Stays null until init runs; geofencingRequest dereferences it with !!.
     */
    private var mGeofence: Geofence? = null

    /**
     * Builds a geofence object with the parameters given in the node.
     */
    override fun init() {
        // The node's name is used as the request id. The fence never expires, so it stays
        // registered until removeGeofences is called.
        mGeofence = Geofence.Builder()
            .setRequestId(name)
            .setCircularRegion(latitude!!, longitude!!, radius!!.toFloat())
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setLoiteringDelay(durationOfStay!! * 1000)
            .setTransitionTypes(transitionType)
            .build()
    }

    /**
     * Maps the configured type to one Play Services transition constant, and any unknown string
     * falls back to ENTER. It is used both when building the fence and when filtering incoming
     * events.
     */
    private val transitionType: Int
        get() = when (geofenceType) {
            "Stay" -> Geofence.GEOFENCE_TRANSITION_DWELL
            "Enter" -> Geofence.GEOFENCE_TRANSITION_ENTER
            "Exit" -> Geofence.GEOFENCE_TRANSITION_EXIT
            else -> Geofence.GEOFENCE_TRANSITION_ENTER
        }

    /**
     * Creates and returns a geofencing request for the geofence of this trigger.
     *
     * @return the created geofence request
     */
    private val geofencingRequest: GeofencingRequest
        get() = GeofencingRequest.Builder()
            .addGeofence(mGeofence!!)
            .setInitialTrigger(
                if (initialTrigger == true) {
                    // With initialTrigger set, the request also fires for the state the device is
                    // already in at registration, for example already inside the area when the
                    // type is Enter.
                    when (geofenceType) {
                        "Stay" -> GeofencingRequest.INITIAL_TRIGGER_DWELL
                        "Enter" -> GeofencingRequest.INITIAL_TRIGGER_ENTER
                        "Exit" -> GeofencingRequest.INITIAL_TRIGGER_EXIT
                        else -> 0
                    }
                } else {
                    // 0 requests no initial trigger, so only later transitions are reported.
                    0
                }
            )
            .build()

    /**
     * Handles a geofencing event and triggers if the geofence of this node
     * made the configured transition.
     *
     * @param event The event the flow node reacts to.
     */
    @Subscribe
    fun onEvent(event: GeofencingEvent) {
        // The list of triggering geofences can be null, and that case is rejected below.
        val triggeredGeofences = event.triggeringGeofences
        // Every subscribed node receives each GeofencingEvent posted on the default bus, so events
        // that do not include this fence, or that carry a different transition, are ignored here.
        if (triggeredGeofences == null || !triggeredGeofences.contains(mGeofence) || event.geofenceTransition != transitionType) {
            return
        }
        when (geofenceType) {
            "Stay" -> {
                // The message carries the configured coordinates and radius, not the device's
                // position.
                trigger("Stayed in geofence: Latitude=" + latitude + "|Longitude=" + longitude + "|Radius=" + radius)
            }

            "Enter" -> {
                trigger("Geofence was entered: Latitude=" + latitude + "|Longitude=" + longitude + "|Radius=" + radius)
            }

            "Exit" -> {
                trigger("Geofence was left: Latitude=" + latitude + "|Longitude=" + longitude + "|Radius=" + radius)
            }
        }
    }

    /**
     * Method fired when the state of a previous FlowNode has changed.
     *
     * @param source  The FlowNode for which the node has changed.
     * @param sourceState  The new state of the FlowNode.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // The node registers on the bus before adding the fences, so events produced after
        // registration can reach onEvent.
        if (sourceState) {
            mEventBus.register(this)
            geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
        } else {
            // Unregistering and removing by the shared PendingIntent stops both event delivery and
            // monitoring.
            mEventBus.unregister(this)
            geofencingClient.removeGeofences(geofencePendingIntent)
        }
    }
}
