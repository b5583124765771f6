package com.lanteren.xs.android.stdlib.sampling.conditions

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Condition
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationStateMachine
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder
import timber.log.Timber
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A condition to trigger when the stationary state changed.
 */
@FlowNodeAnnotation(category = "Context", name = "Location Stationary", description = "Condition is true if the part. is stationary or not. It transitions to a stationary state when the part. remains within 100m of a central position or no location update occurs for 120s. No more tracking will be done until the part. leaves the 100m radius.", androidPermissions = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION], visibility = Level.DEVELOPER, weight = "30")
open class LocationStateCondition : Condition(), ServiceConnection {

    @FlowNodePropertyAnnotation(name = "Stationary", description = "Specifies if the condition should be true if the participant is stationary or not.", defaultValue = "true", visibility = Level.ALPHA, validation = "required:true, boolean:true")
    var isStationary: Boolean? = true
    private var mLocationServiceIntent: Intent? = null
    private var mLocationServiceBinder: ILocationServiceBinder? = null
    private var stateDisposable: Disposable? = null
    private var mIsBound = false

    /**
     * Disposes the state subscription and unbinds the service, logging any exception.
     */
    override fun deactivateCondition() {
        // The subscription is disposed only when it is still live, so deactivating twice or before
        // any connection does no harm.
        stateDisposable?.apply {
            if (!isDisposed) dispose()
        }
        try {
            // Unbinding happens only after a bind succeeded; an unbind for a connection that
            // was never made throws, and any such failure is only logged.
            if (mIsBound) {
                context.applicationContext.unbindService(this)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        // Cleared even if unbind failed, so a later activation starts from a fresh connection.
        this.mLocationServiceBinder = null
        mIsBound = false
    }

    /**
     * Binds LocationService if the permissions are granted.
     */
    override fun activateCondition() {
        // Without the location permissions nothing is bound; the receiver below retries the bind
        // once permissions change.
        if (hasPermissions()) {
            // The application context is used for both bind and unbind, so the connection does not
            // depend on the lifetime of the calling context. The intent is built in init, which
            // must run first.
            if (context.applicationContext.bindService(mLocationServiceIntent!!, this, Context.BIND_AUTO_CREATE)) mIsBound = true
        }
    }

    override fun destroy() {
        super.destroy()
        try {
            // Unregistering throws if the receiver was never registered; this is logged and
            // ignored so destroy still completes.
            context.unregisterReceiver(permissionChangedListener)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun init() {
        mLocationServiceIntent = Intent(context, LocationService::class.java)
        // Not exported, so only this app can deliver the permission-change broadcast.
        BroadcastUtil.registerBroadcastReceiver(context, permissionChangedListener, IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onServiceConnected(componentName: ComponentName, service: IBinder?) {
        // A connection arriving after the source state turned false is ignored, and no
        // subscription is made.
        if (!sourceStateIsTrue()) return

        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        mLocationServiceBinder = service as? ILocationServiceBinder

        mLocationServiceBinder?.apply {
            // The returned handle is kept so deactivateCondition can stop updates.
            stateDisposable = locationStates.subscribe(::triggerOnLocationState)
            // set the initial state from the last known state
            lastState?.let(::setStateBasedOnLocationStateMachineState)
        }

    }

    /**
     * This is called when the connection with the service has been
     * unexpectedly disconnected -- that is, its process crashed.
     */
    override fun onServiceDisconnected(componentName: ComponentName?) {
        // Only the binder reference is dropped; the state subscription stays in place until
        // deactivation.
        mLocationServiceBinder = null
    }

    open fun triggerOnLocationState(state: LocationStateMachine.LocationState) {
        setStateBasedOnLocationStateMachineState(state)
    }

    private fun setStateBasedOnLocationStateMachineState(state: LocationStateMachine.LocationState) {
        // A null setting leaves the state unchanged. When true, the condition holds only in the
        // Stationary state; when false, only in HighAccuracy, so any other state is false in both
        // modes.
        isStationary?.let {
            setState(if (it) {
                state is LocationStateMachine.Stationary
            } else {
                state is LocationStateMachine.HighAccuracy
            })
        }
    }

    private val permissionChangedListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Rebinds only while the source state is still true, mirroring the check in
            // onServiceConnected.
            if (hasPermissions() && sourceStateIsTrue()) {
                if (this@LocationStateCondition.context.applicationContext.bindService(mLocationServiceIntent!!, this@LocationStateCondition, Context.BIND_AUTO_CREATE)) mIsBound = true
            }
        }
    }


}
