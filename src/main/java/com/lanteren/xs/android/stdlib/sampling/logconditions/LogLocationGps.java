/*
 * Logs GPS fixes by asking LocationManager to deliver updates to a PendingIntent addressed to this
 * flow node, so each fix comes back through onBroadcastReceived. That method copies latitude,
 * longitude, altitude and accuracy into the "GPS Location" value log. init must run before
 * anything else: it gets the manager, fixes the provider to GPS, builds the pending intent, opens
 * the log and warns with a toast if GPS is off. A true source state requests updates using the
 * configured interval and distance. A false state, or destroy, removes them through the same
 * pending intent.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.os.Build;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

@FlowNodeAnnotation(category = "Deprecated", name = "Log Location (GPS)", description = "This logs the location measured by the GPS sensor.", androidPermissions = "android.permission.ACCESS_FINE_LOCATION", visibility = Level.DEVELOPER, weight = "1130")
@SuppressLint("MissingPermission")
public class LogLocationGps extends LogCondition implements BroadcastReceivedListener {

    /**
     * Given in seconds and multiplied by 1000 for requestLocationUpdates, so the default 900
     * becomes 900000 ms. That value is a minimum time between updates, not a fixed period.
     */
    @FlowNodePropertyAnnotation(name = "Check interval", description = "Interval to check if the location has changed in seconds. Because locating consumes lots of power a practical value is 15 Minutes.", validation = "required:true, digits:true", visibility = Level.DEVELOPER, defaultValue = "900")
    public Integer checkInterval = 15 * 60;
    /**
     * The minimum distance passed to requestLocationUpdates.
     */
    @FlowNodePropertyAnnotation(name = "Distance", description = "Distance the device must travel to trigger a location change. Distance in meters. Accuracy varies between 10 and 1000 meters. 0 means every location update is logged.", validation = "required:true, digits:true", visibility = Level.DEVELOPER, defaultValue = "50")
    public Integer travelDistance = 50;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static Criteria createFineCriteria() {
        Criteria c = new Criteria();
        c.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_MEDIUM);
        return c;
    }

    public LogLocationGps() {
    }

    /**
     * lm, provider and pi are all assigned in init. destroy and onSourceStateChanged dereference
     * them, so init must have run first.
     */
    LocationManager lm;
    String provider;
    PendingIntent pi;

    /**
     * Removes the request made on a true source state, matched by the same PendingIntent, so a
     * node torn down while the source is still true stops receiving fixes.
     */
    @Override
    public void destroy() {
        lm.removeUpdates(pi);
    }

    private UnisensValuesEntry gpsLog = null;

    /**
     * One buffer is reused for every fix, in the log's column order: latitude, longitude,
     * altitude, accuracy.
     */
    private double[] location = new double[4];

    @Override
    public void init() {
        lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        provider = LocationManager.GPS_PROVIDER;

        // Mutable, so the location manager can add the location.
        pi = lanterenXS.getInstance().getPendingIntent(getContext(), lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId()), PendingIntent.FLAG_CANCEL_CURRENT, true);
        // This is a one-time check at init. Updates are still requested on a true source state
        // even if GPS stays off.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lanterenXS.getInstance().showToast("GPS is disabled. Please enable it!", Toast.LENGTH_LONG);
        }

        gpsLog = UnisensLogger.getValueLog("GPS Location", new String[]{"Latitude", "Longitude", "Altitude", "Accuracy"}, UnisensDataType.DOUBLE, 1);
    }

    @Override
    public void onBroadcastReceived(Intent data, boolean destroyLoop) {
        // A row is appended only when destroyLoop is true and the extras hold a location under
        // KEY_LOCATION_CHANGED. Any other intent delivered to this node is ignored.
        if (destroyLoop) {
            BaseBundle b = data.getExtras();
            if (b.containsKey(LocationManager.KEY_LOCATION_CHANGED)) {
                // The extra holds a Location object and is cast directly. Accuracy is a float and
                // is widened to double.
                Location sound = (Location) b.get(LocationManager.KEY_LOCATION_CHANGED);
                location[0] = sound.getLatitude();
                location[1] = sound.getLongitude();
                location[2] = sound.getAltitude();
                location[3] = sound.getAccuracy();

                UnisensLogger.appendValue(gpsLog, location);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            // The product is computed in int, so intervals above 2147483 seconds overflow before
            // being passed as milliseconds. travelDistance is the minimum movement in meters
            // between updates, and 0 means no distance limit.
            lm.requestLocationUpdates(provider, checkInterval * 1000, travelDistance, pi);
        } else {
            lm.removeUpdates(pi);
        }

    }
}
