/*
 * While the source is true, listens for location events. Each time the device has moved more than
 * travelDistance meters from a reference location and is online, it POSTs both locations plus
 * study and participant info as JSON to url. The node fires only when the response's "trigger"
 * field is true, and that location then becomes the new reference. The first location received
 * only seeds the reference. LocationService is bound on a true source state when permissions are
 * present, or later when a permissions-changed broadcast arrives while the source is true. init
 * has to run before onSourceStateChanged because it creates the service intent and event bus and
 * registers the permission receiver.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.core.utils.WebUtil;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.LocationEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.interfaces.ILocationServiceBinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@FlowNodeAnnotation(androidPermissions = {
        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE"}, category = "Context", description = "This trigger fires if the GIS returns a trigger.", name = "GIS Trigger", visibility = Level.ALPHA, weight = "1010")

public class GisTrigger extends Trigger {
    // Each trigger keeps its own reference location and first-fix flag.
    private Location lastTriggerLocation = new Location("");
    // Starts true and is set to false by the first LocationEvent. It is never set back to true, so
    // a later true source period does not re-seed the reference.
    private Boolean firstLocation = true;
    private EventBus mEventBus;
    private Intent mLocationServiceIntent;
    private ILocationServiceBinder locationServiceBinder;
    // Records that bindService was issued, so that unbindService runs only after a bind.
    // unbindService throws IllegalArgumentException for a connection that was never bound.
    private boolean mServiceBound;
    // Produces timestamps with a numeric zone offset such as +0100, not a colon-separated one.
    private SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    @FlowNodePropertyAnnotation(defaultValue = "", description = "GIS url", name = "GIS url", validation = "required:true", visibility = Level.ALPHA)
    public String url = "";

    // Compared against Location.distanceTo in meters, and the distance has to be strictly greater
    // than this value.
    @FlowNodePropertyAnnotation(defaultValue = "100", description = "Distance the device must travel to check the GIS. Distance in meters.", name = "Distance", validation = "required:true, digits:true", visibility = Level.ALPHA)
    public Integer travelDistance = 100;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder service) {
            locationServiceBinder = (LocationService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            locationServiceBinder = null;
        }
    };

    private final BroadcastReceiver permissionChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This covers permissions granted after the source already became true.
            // onSourceStateChanged attempts the bind only once, at the moment the source turns
            // true.
            if (hasPermissions() && sourceStateIsTrue()) {
                getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
        }
    };

    // Builds the keys latitude, longitude, accuracy and timestamp. The timestamp is
    // Location.getTime in epoch milliseconds, formatted with isoDate. On a JSONException it logs
    // and returns whatever keys were already added.
    private JSONObject locationToJSON(Location location) {
        JSONObject result = new JSONObject();
        try {
            result.put("latitude", location.getLatitude());
            result.put("longitude", location.getLongitude());
            result.put("accuracy", location.getAccuracy());
            result.put("timestamp", isoDate.format(new Date(location.getTime())));
        } catch (JSONException ex) {
            Timber.log(Log.ERROR, ex);
        }
        return result;
    }

    // Renames fields on the way out: instanceUrl becomes server, and probandId becomes
    // participantId. On failure it returns the partly filled object, like locationToJSON.
    private JSONObject probandToJSON(RestClient.ProbandInfo info) {
        JSONObject result = new JSONObject();
        try {
            result.put("server", info.instanceUrl);
            result.put("studyId", info.studyId);
            result.put("participantId", info.probandId);
        } catch (JSONException ex) {
            Timber.log(Log.ERROR, ex);
        }
        return result;
    }

    // Makes a blocking HTTP POST, which Android does not allow on the main thread, so it is only
    // called from the worker thread in onEvent. It returns true only for a 200 response whose body
    // has "trigger": true. Any other status, an IOException or unreadable JSON gives false.
    private Boolean sendLocationToGis(Location currentLocation, Location lastLocation) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            JSONObject result = new JSONObject();
            // The request body has the shape
            // {"meta":{...},"currentLocation":{...},"lastLocation":{...}}.
            result.put("meta", probandToJSON(lanterenXS.getInstance().getProbandInfo()));
            result.put("currentLocation", locationToJSON(currentLocation));
            result.put("lastLocation", locationToJSON(lastLocation));
            StringEntity entity = new StringEntity(result.toString());
            httpPost.setEntity(entity);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json");

        } catch (UnsupportedEncodingException | JSONException ex) {
            Timber.log(Log.ERROR, ex);
        }

        try {
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                // Lines are joined without separators, which leaves JSON intact because line
                // breaks between tokens are only whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return triggerFromJSON(builder.toString());
            } else {
                Timber.log(Log.ERROR, "Failed to download file");
            }
        } catch (IOException ex) {
            Timber.log(Log.ERROR, ex);
        }
        return false;
    }

    private boolean triggerFromJSON(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // org.json's getBoolean accepts a boolean or the strings "true" and "false". A missing
            // key or any other value throws JSONException, which is logged and yields false.
            return jsonObj.getBoolean("trigger");
        } catch (JSONException ex) {
            Timber.log(Log.ERROR, ex);
        }
        return false;
    }

    @Override
    public void destroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when init never ran. This catch logs that exception instead
            // of letting it propagate.
            getContext().unregisterReceiver(permissionChangedListener);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void init() {
        mLocationServiceIntent = new Intent(getContext(), LocationService.class);
        mEventBus = EventBus.getDefault();
        // Registered once for the node's whole lifetime, not per source period, and removed in
        // destroy. The not-exported flag limits it to broadcasts from this app.
        BroadcastUtil.registerBroadcastReceiver(getContext(), permissionChangedListener, new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Subscribe
    public void onEvent(LocationEvent locationEvent) {
        Location location = locationEvent.getLocation();
        Thread thread = new Thread(() -> {
            if (firstLocation) {
                firstLocation = false;
                // Location.set copies the fields into the existing reference object, so the
                // reference does not share the event's Location instance.
                lastTriggerLocation.set(location);
            } else {
                if (lastTriggerLocation.distanceTo(location) > travelDistance && WebUtil.isOnline(getContext())) {
                    if (sendLocationToGis(location, lastTriggerLocation)) {
                        lastTriggerLocation.set(location);
                        trigger("GIS Trigger: Latitude=" + location.getLatitude() + "|Longitude=" + location.getLongitude());
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        if (isTrue) {
            if (hasPermissions()) {
                getContext().getApplicationContext().bindService(mLocationServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                mServiceBound = true;
            }
            // Subscribes even when permissions are missing. Events posted by a service bound from
            // another place still arrive.
            mEventBus.register(this);
        } else {
            // Unbinding happens only if a bind was issued; the event-bus subscription ends in any
            // case.
            if (mServiceBound) {
                getContext().getApplicationContext().unbindService(mServiceConnection);
                locationServiceBinder = null;
                mServiceBound = false;
            }
            mEventBus.unregister(this);
        }
    }
}
