/*
 * Drives location sampling through four states: Paused (service disconnected), Starting
 * (connecting), HighAccuracy (frequent precise updates plus a timeout) and Stationary (low-power
 * updates plus an exit geofence). Messages carrying the codes below move the machine between them.
 * A LocationStaticDetector, fed each location update, decides when the device has settled or moved
 * again, and lastLoc carries the latest fix across transitions. An accuracy override pins the
 * machine to one mode and turns off the automatic switching, and each entered state is published
 * to observers through stateSubject.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.lanteren.xs.android.core.utils.statemachine.IState;
import com.lanteren.xs.android.core.utils.statemachine.State;
import com.lanteren.xs.android.core.utils.statemachine.StateMachine;

import timber.log.Timber;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

public class LocationStateMachine extends StateMachine {

    private static final String TAG = "StateMachine";
    /**
     * Message codes for message.what; each state handles only some of them and returns NOT_HANDLED
     * for the rest.
     */
    public static final int TIMEOUT = 1;
    public static final int LOCATION_UPDATE = 2;
    public static final int GEOFENCE_UPDATE = 3;
    public static final int START = 4;
    public static final int PAUSE = 5;
    public static final int CONNECTED = 6;
    public static final int ACCURACY_OVERRIDE = 7;
    /**
     * These are on the same millisecond scale as SEC and MIN: 180000 is three minutes and 5000 is
     * five seconds.
     */
    public static final int STATIONARY_LOCATION_INTERVAL = 180000;
    public static final int HIGH_ACCURACY_LOCATION_INTERVAL = 5000;
    private static final int SEC = 1000;
    private static final int MIN = 60000;
    public static final int STATIONARY_SMALLEST_DISPLACEMENT = 20;
    public static final int HIGH_ACCURACY_SMALLEST_DISPLACEMENT = 20;
    public static final String KEY_STATE_OVERRIDE = "key_state_override";
    /**
     * Values read from KEY_STATE_OVERRIDE in an ACCURACY_OVERRIDE message; NONE restores automatic
     * switching.
     */
    public static final int STATE_OVERRIDE_STATIONARY = 1;
    public static final int STATE_OVERRIDE_HIGH = 3;
    public static final int STATE_OVERRIDE_NONE = 4;
    Starting mStarting = new Starting();
    Stationary mStationary = new Stationary();
    HighAccuracy mHighAccuracy = new HighAccuracy();
    Paused mPaused = new Paused();
    private ILocationService mLocationService;

    private Location lastLoc;
    private LocationStaticDetector locationStaticDetector;
    /**
     * Passed to requestTimeoutUpdate; 2 * MIN is 120000.
     */
    private Integer highAccuracyTimeout = 2 * MIN;
    /**
     * Geofence radius; setRadius also pushes it into the detector, so both use the same value.
     */
    private Integer radius = 100;

    /**
     * Persists across transitions and is checked on enter and on each location update.
     */
    private int state_override = STATE_OVERRIDE_NONE;
    private Subject<LocationState> stateSubject;



    LocationStateMachine(String name) {
        super(name);
        Timber.log(Log.DEBUG, "ctor E");
        stateSubject = PublishSubject.create();
        addState(mStarting);
        addState(mStationary);
        addState(mHighAccuracy);
        addState(mPaused);
        setInitialState(mPaused);
        Timber.log(Log.DEBUG, "ctor X");
    }

    /**
     * The service and detector are assigned before start() because the state enter methods call
     * into them, and that includes the enter of the initial Paused state.
     */
    public static LocationStateMachine makeLSM(ILocationService locationService) {
        Timber.log(Log.DEBUG, "makeLocationStateMachine E");
        LocationStateMachine lsm = new LocationStateMachine("LocationStateMachine");
        lsm.mLocationService = locationService;
        lsm.locationStaticDetector = new LocationStaticDetector();
        lsm.start();
        Timber.log(Log.DEBUG, "makeLocationStateMachine X");
        return lsm;
    }

    public Integer getHighAccuracyTimeout() {
        return highAccuracyTimeout;
    }

    public void setHighAccuracyTimeout(Integer timeout) {

        this.highAccuracyTimeout = timeout;

    }

    public LocationStaticDetector getLocationStaticDetector() {

        return this.locationStaticDetector;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
        locationStaticDetector.setRadius(radius);
    }

    public IState getState() {
        return getCurrentState();
    }

    public Observable<LocationState> getStateObservable() {
        return stateSubject;
    }

    /**
     * Wakes any thread waiting on this object's monitor once the machine halts.
     */
    @Override
    public void onHalting() {
        Timber.log(Log.DEBUG, "halting");
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Connects the location service and waits for CONNECTED. An override received meanwhile is
     * only stored, and it decides which state follows.
     */
    public class Starting extends LocationState {
        @Override
        public void enter() {
            Timber.log(Log.DEBUG, "Starting.enter");
            mLocationService.connect();
            super.enter();
        }

        @Override
        public boolean processMessage(Message message) {
            Timber.log(Log.DEBUG, "Starting.processMessage what=" + message.what);

            switch (message.what) {
                case CONNECTED:

                    // Only a STATIONARY override, or any other unlisted value, starts in
                    // Stationary; NONE and HIGH begin in HighAccuracy.
                    if (state_override == STATE_OVERRIDE_NONE || state_override == STATE_OVERRIDE_HIGH) {
                        transitionTo(mHighAccuracy);
                    } else {
                        transitionTo(mStationary);
                    }
                    return HANDLED;
                case ACCURACY_OVERRIDE:
                    Bundle b = message.getData();
                    state_override = b.getInt(KEY_STATE_OVERRIDE);
                    return HANDLED;
                case PAUSE:
                    transitionTo(mPaused);
                    return HANDLED;
            }
            return NOT_HANDLED;
        }
    }

    public class Stationary extends LocationState {
        @Override
        public void enter() {
            Timber.log(Log.DEBUG, "Stationary.enter");
            // Anchors the detector at the fix that led here, so later updates are measured against
            // that point instead of rebuilding a centroid.
            if (lastLoc != null) {
                locationStaticDetector.setStatic(lastLoc);
            }

            // listen to location updates
            mLocationService.requestLocationUpdate(LocationRequest.PRIORITY_NO_POWER,
                    STATIONARY_LOCATION_INTERVAL, HIGH_ACCURACY_LOCATION_INTERVAL, STATIONARY_SMALLEST_DISPLACEMENT);

            // Without an override, the exit geofence is centred on the detector's static point,
            // falling back to lastLoc. With no location at all there is nothing to fence, so the
            // machine goes straight back to HighAccuracy. Under an override no geofence is set and
            // the state holds.
            if (state_override == STATE_OVERRIDE_NONE) {
                Location base_loc;
                if (locationStaticDetector.getLastStatic() != null)
                    base_loc = locationStaticDetector.getLastStatic();
                else
                    base_loc = lastLoc;
                if (base_loc != null)
                    mLocationService.requestGeofenceUpdate("StateMachine", base_loc, radius, Geofence.GEOFENCE_TRANSITION_EXIT, 0);
                else
                    transitionTo(mHighAccuracy);
            }

            super.enter();
        }

        /**
         * Cancels both requests made in enter so they do not outlive the state.
         */
        @Override
        public void exit() {
            Timber.log(Log.DEBUG, "Stationary.exit");
            mLocationService.cancelLocationUpdate();
            mLocationService.cancelGeofenceUpdate();
        }

        @Override
        public boolean processMessage(Message message) {
            Timber.log(Log.DEBUG, "Stationary.processMessage what=" + message.what);

            switch (message.what) {
                case ACCURACY_OVERRIDE:
                    decideStateOverride(this, message);
                    return HANDLED;
                case GEOFENCE_UPDATE:
                    // Only an exit transition counts. The location reported with it becomes
                    // lastLoc, so HighAccuracy's enter restarts the detector from that fix.
                    if ((Integer) message.getData().get("GEOFENCE_TRANSITION") == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        lastLoc = (Location) message.getData().get("GEOFENCE_LOCATION");
                        transitionTo(mHighAccuracy);
                    }
                    return HANDLED;
                case LOCATION_UPDATE:
                    lastLoc = (Location) message.getData().get("LOCATION_LOCATION");
                    // Under an override the fix is recorded but never leads to a transition.
                    if (state_override == STATE_OVERRIDE_NONE) {
                        if (!locationStaticDetector.isStatic(lastLoc)) {
                            transitionTo(mHighAccuracy);
                        }
                    }
                    return HANDLED;
                case PAUSE:
                    transitionTo(mPaused);
                    return HANDLED;
            }
            return NOT_HANDLED;
        }
    }

    /**
     * Samples with high priority; TIMEOUT or a static verdict from the detector sends the machine
     * to Stationary.
     */
    public class HighAccuracy extends LocationState {


        @Override
        public void enter() {
            Timber.log(Log.DEBUG, "HighAccuracy.enter");

            // Resets the detector to moving, seeded with the last fix, so the static check starts
            // over from one point.
            if (lastLoc != null) {
                locationStaticDetector.setMoving(lastLoc);
            }

            mLocationService.requestLocationUpdate(LocationRequest.PRIORITY_HIGH_ACCURACY,
                    HIGH_ACCURACY_LOCATION_INTERVAL, HIGH_ACCURACY_LOCATION_INTERVAL, HIGH_ACCURACY_SMALLEST_DISPLACEMENT);

            // The timeout is requested only without an override, so a forced HighAccuracy never
            // drops to Stationary on its own.
            if (state_override == STATE_OVERRIDE_NONE)
                mLocationService.requestTimeoutUpdate(highAccuracyTimeout);

            super.enter();
        }

        @Override
        public void exit() {
            Timber.log(Log.DEBUG, "HighAccuracy.exit");
            mLocationService.cancelLocationUpdate();
            mLocationService.cancelTimeoutUpdate();
        }

        @Override
        public boolean processMessage(Message message) {
            Timber.log(Log.DEBUG, "HighAccuracy.processMessage what=" + message.what);

            switch (message.what) {
                case ACCURACY_OVERRIDE:
                    decideStateOverride(this, message);
                    return HANDLED;
                case TIMEOUT:
                    transitionTo(mStationary);
                    return HANDLED;
                case LOCATION_UPDATE:
                    lastLoc = (Location) message.getData().get("LOCATION_LOCATION");
                    // A static fix moves the machine to Stationary; every fix that is not static
                    // requests the timeout again with highAccuracyTimeout.
                    if (state_override == STATE_OVERRIDE_NONE) {
                        if (locationStaticDetector.isStatic(lastLoc)) {
                            transitionTo(mStationary);
                        } else {
                            mLocationService.requestTimeoutUpdate(highAccuracyTimeout);
                        }
                    }
                    return HANDLED;

                case PAUSE:
                    transitionTo(mPaused);
                    return HANDLED;
            }
            return NOT_HANDLED;
        }
    }

    /**
     * Initial state; disconnects the service on enter and reacts only to START.
     */
    public class Paused extends LocationState {
        @Override
        public void enter() {
            Timber.log(Log.DEBUG, "Paused.enter");
            mLocationService.disconnect();
            super.enter();
        }

        @Override
        public boolean processMessage(Message message) {
            Timber.log(Log.DEBUG, "Paused.processMessage what=" + message.what);

            switch (message.what) {
                case START:
                    transitionTo(mStarting);
                    return HANDLED;
            }
            return NOT_HANDLED;
        }
    }

    /**
     * Stores the override from the message, then picks the target. NONE transitions to the calling
     * state itself, while STATIONARY and HIGH go to their fixed states. Any other value is stored
     * without a transition.
     */
    private void decideStateOverride(State currentState, Message message) {
        if (message.what == ACCURACY_OVERRIDE) {
            Bundle b = message.getData();
            state_override = b.getInt(KEY_STATE_OVERRIDE);
            if (state_override == STATE_OVERRIDE_NONE)
                transitionTo(currentState);
            if (state_override == STATE_OVERRIDE_STATIONARY)
                transitionTo(mStationary);
            if (state_override == STATE_OVERRIDE_HIGH)
                transitionTo(mHighAccuracy);
        }
    }

    /**
     * Base of all four states. Each subclass calls super.enter() last, so a state is published
     * after its service requests are made, and Stationary is published even when its enter has
     * already asked for HighAccuracy.
     */
    public class LocationState extends State {

        @Override
        public void enter() {
            stateSubject.onNext(this);
        }
    }
}
