/*
 * When its source turns true, binds the location service once to override its accuracy state from
 * the configured "Accuracy" string, then fires the flow. The trigger is sent right away, before
 * the binding completes, and also when permissions are missing, in which case no binding is made.
 * The connection unbinds itself as soon as it has passed the state on, so each true state makes
 * one short bind.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogAction
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService

/**
 * This action changes the Location Accuracy
 */
@FlowNodeAnnotation(
        visibility = Level.ALPHA,
        category = "Context",
        weight = "2010",
        androidPermissions = [Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION ],
        name = "Location Accuracy",
        description = "This action changes the location accuracy."
)
class RequestLocationAccuracyAction : LogAction() {
    @FlowNodePropertyAnnotation(defaultValue = "Auto",
            description = "Requested Accuracy (Auto, High, Passive)",
            name = "Accuracy",
            validation = "required:true, oneOf: [\"Auto\", \"High\", \"Passive\"]",
            visibility = Level.ALPHA)
    var action: String = "Auto"
    /**
     * Built in init; onSourceStateChanged dereferences it with !!, so init must run first.
     */
    private var mLocationServiceIntent: Intent? = null

    override fun init() {
        mLocationServiceIntent = Intent(context, LocationService::class.java)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            if (hasPermissions()) {
                context.bindService(mLocationServiceIntent!!, mServiceConnection, Context.BIND_AUTO_CREATE)
            }
            // Runs whatever the permission result and before onServiceConnected, so the flow
            // continues without waiting for the override.
            trigger()
        }
    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            val binder = service as LocationService.LocalBinder
            // Matching ignores case, so "high" counts as High; any other value overrides nothing
            // but still unbinds below.
            if (action.equals("Auto", ignoreCase = true)) {
                binder.overrideState(4)
            } else if (action.equals("High", ignoreCase = true)) {
                binder.overrideState(3)
            } else if (action.equals("Passive", ignoreCase = true)) {
                binder.overrideState(1)
            }
            // Unbinding here keeps each bind one-shot; the next true state binds again.
            context.unbindService(this)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {}
    }

}
