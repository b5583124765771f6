/*
 * Fires when the device has moved more than travelDistance meters from the point where it last
 * fired. init builds a PendingIntent from this node's id and gets the LocationManager, so it must
 * run before onSourceStateChanged. While the source is true, LocationManager delivers updates
 * through that PendingIntent as broadcasts. onBroadcastReceived passes them to getLocation only
 * when stopPropagation is true. getLocation compares the update with a static reference point that
 * every instance of this class shares, fires, and then moves that point.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

import timber.log.Timber;

/**
 * Location Changed Trigger
 */
@FlowNodeAnnotation(category = "Deprecated", description = "This trigger fires if the location changed.", name = "Location Changed2", visibility = Level.DEVELOPER, weight = "1220", androidPermissions = Manifest.permission.ACCESS_FINE_LOCATION)
@SuppressLint("MissingPermission")
public class LocationChangedTrigger2 extends Trigger implements BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(name = "Check interval", visibility = Level.DEVELOPER, description = "Interval to check if the location has changed in seconds. Because locating consumes lots of power a practical value is 15 Minutes.", defaultValue = "900", validation = "required:true, digits:true")
    public Integer checkInterval = 60 * 15;
    @FlowNodePropertyAnnotation(name = "Distance", visibility = Level.DEVELOPER, description = "Distance the device must travel to trigger a location change. Distance in meters. Accuracy varies between 10 and 1000 meters.", defaultValue = "1000", validation = "required:true, digits:true")
    public Integer travelDistance = 1000;
    private PendingIntent pendingIntent;
    /**
     * Static reference points shared by all instances; lastTriggerLocation is set by the first
     * location update.
     */
    private static Location lastTriggerLocation = new Location("");
    private static Location currentLocation = new Location("");
    private static Boolean firstLocation = true;
    private LocationManager locationManager;

    public LocationChangedTrigger2() {
        super();
    }

    private void getLocation(Intent intent) {
        // Reads the Location under the "location" extra; broadcasts without it are ignored.
        Location location = (Location)intent.getExtras().get("location");
        if (location == null) {
            return;
        }
        // Only latitude, longitude and altitude are copied into the shared object. distanceTo uses
        // only latitude and longitude, so altitude has no effect on firing.
        currentLocation.setLatitude(location.getLatitude());
        currentLocation.setLongitude(location.getLongitude());
        currentLocation.setAltitude(location.getAltitude());
        Timber.log(Log.DEBUG, "Current location: lat: "+location.getLatitude()+" , long: "+location.getLongitude());
        Timber.log(Log.DEBUG, "Distance to last trigger: "+lastTriggerLocation.distanceTo(currentLocation));
        // The first update fires nothing and sets the reference point to the current location.
        if(firstLocation) {
            lastTriggerLocation.set(currentLocation);
            firstLocation = false;
        } else {
            // The check is strictly greater. With the default 1000, a move of exactly 1000 m does
            // not fire and 1000.5 m does. The reference moves only when the trigger fires, so
            // small steps add up: two 600 m moves in a straight line reach 1200 m and fire on the
            // second.
            if(lastTriggerLocation.distanceTo(currentLocation) > travelDistance) {
                lastTriggerLocation.set(currentLocation);
                trigger("Location Changed2: "+ currentLocation);
            }
        }
    }

    /**
     * Returns a new Criteria on every call. It asks for coarse accuracy and medium power, allows
     * cost, and needs no altitude, bearing or speed; the system picks a provider from it.
     */
    public static Criteria createFineCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        return criteria;
    }

    @Override
    public void destroy() {
        // Only the manager reference is dropped here; requested updates are removed in
        // onSourceStateChanged when the source goes false.
        locationManager = null;
    }

    @Override
    public void init() {
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one. The
        // same object is kept so that removeUpdates can later match the request.
        pendingIntent = lanterenXS.getInstance().getPendingIntent(getContext(), lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId()), PendingIntent.FLAG_CANCEL_CURRENT, true);
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean stopPropagation) {
        // Broadcasts with stopPropagation false are ignored and never read.
        if(stopPropagation) {
            getLocation(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onSourceStateChanged(FlowNode source, boolean isTriggered) {
        if (isTriggered) {
            // minTime is in milliseconds: the default checkInterval of 900 s gives 900000 ms,
            // which is 15 minutes. travelDistance is also passed as the minimum distance between
            // updates.
            locationManager.requestLocationUpdates(checkInterval*1000, travelDistance, createFineCriteria(), pendingIntent);
        } else {
            // This works because it is the same pendingIntent object that was passed to
            // requestLocationUpdates.
            locationManager.removeUpdates(pendingIntent);
        }
    }

}
