package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Location Changed Trigger
 */
@FlowNodeAnnotation(category = "Context", description = "This trigger fires if the location changed.", name = "Location Changed", visibility = Level.ALPHA, weight = "1010", androidPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION})
public class LocationChangedTrigger extends Trigger {


    @FlowNodePropertyAnnotation(name = "Distance", visibility = Level.ALPHA, description = "Distance the device must travel to trigger a location change. Distance in meters. Accuracy varies between 10 and 1000 meters.", defaultValue = "1000", validation = "required:true, digits:true")
    public Integer travelDistance = 1000;
    // Each trigger keeps its own reference point; a move is measured from the last fix that
    // fired this trigger.
    private Location lastTriggerLocation = new Location("");
    // Like the reference point, per trigger: only its first accepted fix seeds it, and that fix
    // never fires.
    private Boolean firstLocation = true;

    private Intent mLocationServiceIntent;
    private EventBus mEventBus;
    // Starts as an empty Location with time 0, so the first real fix is newer and is normally
    // accepted by isBetterLocation.
    private Location bestLocation = new Location("");
    private ILocationServiceBinder locationServiceBinder;
    private boolean mServiceBound;

    // The binder is only stored; locations arrive through the EventBus, and mServiceBound is what
    // lets the source going false unbind.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            locationServiceBinder = (LocationService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            locationServiceBinder = null;
        }
    };

    // Binds once location permission is granted while the source is active, since binding is
    // skipped in onSourceStateChanged without permission.
    private final BroadcastReceiver permissionChangedListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasPermissions() && sourceStateIsTrue()) {
                getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
        }
    };

    // Treats two null providers as equal so equals is never called on null.
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void destroy() {
        // Unregistering a receiver that was never registered throws, so the failure is only
        // logged.
        try {
            getContext().unregisterReceiver(permissionChangedListener);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void init() {
        mLocationServiceIntent = new Intent(getContext(), LocationService.class);
        mEventBus = EventBus.getDefault();
        // Listens for the app-wide permission-change broadcast so a later grant can start the
        // location service.
        BroadcastUtil.registerBroadcastReceiver(getContext(), permissionChangedListener, new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), 4);
    }

    // Decides whether a new fix should replace the current best by weighing age first, then
    // accuracy and provider.
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Age gaps over 120000 ms decide on their own; a fix 3 minutes newer wins even if less
        // accurate.
        boolean isSignificantlyNewer = timeDelta > (2 * 60 * 1000); // 2 minutes newer
        boolean isSignificantlyOlder = timeDelta < -(2 * 60 * 1000); // 2 minutes older
        boolean isNewer = timeDelta > 0; // new location is newer

        // If it's been more than ~2 minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than ~2 minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0; // is location less accurate?
        boolean isMoreAccurate = accuracyDelta < 0; // is location more accurate?
        boolean isSignificantlyLessAccurate = accuracyDelta > 200; // less accurate by more than 200 meters

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(LocationEvent locationEvent) {
        Location location = locationEvent.getLocation();
        // Beyond being better, fixes with an accuracy radius of 100 m or more are dropped, so
        // coarse jumps cannot fire the trigger.
        if (isBetterLocation(location, bestLocation) && location.getAccuracy() < 100) {
            bestLocation.set(location);
            // The first accepted fix only sets the reference point; firing needs a later fix more
            // than travelDistance away from it.
            if (firstLocation) {
                firstLocation = false;
                lastTriggerLocation.set(location);
            } else {
                float distance = lastTriggerLocation.distanceTo(location);
                if (lastTriggerLocation.distanceTo(location) > travelDistance) {
                    // The reference moves only when the trigger fires, so small steps add up until
                    // their total straight-line distance exceeds travelDistance.
                    lastTriggerLocation.set(location);
                    trigger("Location Changed: Latitude=" + location.getLatitude() + "|Longitude=" + location.getLongitude() + "|Distance=" + distance);
                }
            }
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean isTriggered) {
        if (isTriggered) {
            if (hasPermissions()) {
                getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
            // Registers with the EventBus even without permission, so fixes are received once the
            // permission receiver binds the service.
            mEventBus.register(this);
        } else {
            if (mServiceBound) {
                getContext().getApplicationContext().unbindService(mServiceConnection);
                locationServiceBinder = null;
                mServiceBound = false;
            }
            mEventBus.unregister(this); // unregister event bus
        }
    }
}
