/*
 * Logs the device location while the node's source state is true, writing latitude, longitude,
 * altitude and accuracy as one four-column double row per LocationEvent. init must run first: it
 * builds the LocationService intent, opens the "Location" value log, takes the default EventBus
 * and registers a receiver for the app's permissions-changed broadcast. A true source state binds
 * the service when permissions are present and subscribes to events. A false state unbinds only if
 * a bind was issued, unsubscribes and clears the binder and the bound flag. If permissions arrive
 * later while the source is still true, the receiver performs the bind instead.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

@FlowNodeAnnotation(androidPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, category = "Logging", name = "Log Location", description = "This logs the location in an energy efficient way.", visibility = Level.ALPHA, weight = "300")
public class LogLocation extends LogCondition {

    private Intent mLocationServiceIntent;
    private ILocationServiceBinder mLocationBinder;
    // Set by both bind paths and cleared on a false state, so the unbind step runs only after a
    // bind.
    private boolean mServiceBound;
    private EventBus mEventBus;

    // Covers permissions granted after the source went true: onSourceStateChanged skips the bind
    // when permissions are missing, so this receiver binds once the broadcast reports a change and
    // the source is still true.
    private final BroadcastReceiver permissionChangedListener = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent arg1) {
            if (hasPermissions() && sourceStateIsTrue()) {
                Context ctx = LogLocation.this.getContext();
                ctx.getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
        }
    };

    // Only the permission receiver is removed here. unregisterReceiver throws for a receiver that
    // is not registered, for example when init never ran, and that failure is logged rather than
    // propagated.
    @Override
    public void destroy() {
        try {
            Context ctx = getContext();
            ctx.unregisterReceiver(permissionChangedListener);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private UnisensValuesEntry gpsLog = null;

    // One buffer is reused for every event, in the log's column order: latitude, longitude,
    // altitude, accuracy.
    private double[] location = new double[4];

    @Override
    public void init() {
        mLocationServiceIntent = new Intent(getContext(), LocationService.class);
        gpsLog = UnisensLogger.getValueLog("Location", new String[]{"Latitude", "Longitude", "Altitude", "Accuracy"}, UnisensDataType.DOUBLE, 1);

        mEventBus = EventBus.getDefault();

        // Registered for the whole life of the node, not just while the source is true, so a
        // permission change is seen while the node waits to bind.
        BroadcastUtil.registerBroadcastReceiver(getContext(), permissionChangedListener, new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
    }

    // EventBus calls this only while the node is registered, which is between a true and a false
    // source state. Accuracy is a float and is widened to double.
    @Subscribe
    public void onEvent(LocationEvent event) {

        Location sound = event.getLocation();
        location[0] = sound.getLatitude();
        location[1] = sound.getLongitude();
        location[2] = sound.getAltitude();
        location[3] = sound.getAccuracy();

        UnisensLogger.appendValue(gpsLog, location);
    }

    // Binding completes asynchronously. onServiceConnected therefore keeps the binder only if the
    // source is still true, because the source may have turned false between the bind call and the
    // connection.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName className) {
            mLocationBinder = null;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            if (sourceStateIsTrue()) {
                mLocationBinder = (LocationService.LocalBinder) service;
            }
        }
    };

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // Subscribing happens even without permissions; only the service bind waits for them.
        // EventBus rejects registering the same subscriber twice, so this relies on true and false
        // states alternating.
        if (state) {
            if (hasPermissions()) {
                Context ctx = getContext();
                ctx.getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
            mEventBus.register(this);
        } else {
            try {
                // Unbind is only attempted when a bind was issued, because unbinding an unbound
                // connection throws IllegalArgumentException.
                if (mServiceBound) {
                    Context ctx = getContext();

                    ctx.getApplicationContext().unbindService(mServiceConnection);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            mEventBus.unregister(this);

            // Android does not call onServiceDisconnected for a deliberate unbind, so the binder
            // is cleared here, and the flag is reset so the next true state starts unbound.
            mLocationBinder = null;
            mServiceBound = false;


        }
    }

}
