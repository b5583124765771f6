package com.lanteren.xs.android.stdlib.sampling;

import static com.lanteren.xs.triggeralgorithm.AlgorithmFeed.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.lanteren.movisensgattlib.attributes.HrMeanData;
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData;
import com.lanteren.thirdparty.apps.audioclassifier.AudioSensResultData;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.stdlib.sampling.conditions.BatteryLowCondition;
import com.lanteren.xs.android.stdlib.sampling.conditions.BeaconCondition;
import com.lanteren.xs.android.stdlib.sampling.conditions.InternetAvailableCondition;
import com.lanteren.xs.android.stdlib.sampling.conditions.TargetSpeakerCondition;
import com.lanteren.xs.android.stdlib.sampling.logconditions.activity.ActivityRecognitionReceiver;
import com.lanteren.xs.android.stdlib.sampling.logconditions.activity.ActivityRecognitionService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.activity.IActivityRecognitionBinder;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.LocationService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.StepDetectionService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.context.events.StepsEvent;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService;
import com.lanteren.xs.android.stdlib.sampling.triggers.AhrAlgorithmTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.GisTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.LocationChangedTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.LocationChangedTrigger2;
import com.lanteren.xs.android.stdlib.sampling.triggers.NoPlayServicesGeofenceTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.NotificationTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.SmartphoneTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.UserPresentTrigger;
import com.lanteren.xs.android.stdlib.sampling.triggers.WifiAvailableTrigger;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.AhrAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlinx.serialization.json.Json;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Context triggers and conditions, each fed what Android, Play Services or a companion app sends. */
@RunWith(RobolectricTestRunner.class)
public class ContextTriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final List<Boolean> PULSE = Arrays.asList(true, false);

    @After
    public void clearVariables() {
        FlowNodes.clearVariables();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void systemBroadcastsDriveBatteryChargingScreenNetworkAndWifiNodes() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        BatteryLowCondition battery = FlowNodes.create(BatteryLowCondition.class, 1, "lowLevel", "20");
        battery.onSourceStateChanged(null, true);
        ShadowLooper.idleMainLooper();
        assertTrue(battery.getState());
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21));
        assertFalse(battery.getState());

        SmartphoneTrigger charging = FlowNodes.create(SmartphoneTrigger.class, 2, "intent",
                Intent.ACTION_POWER_DISCONNECTED + ", " + Intent.ACTION_POWER_CONNECTED);
        List<Boolean> chargingStates = FlowNodes.states(charging);
        charging.onSourceStateChanged(null, true);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(PULSE, chargingStates);

        UserPresentTrigger screen = FlowNodes.create(UserPresentTrigger.class, 3);
        List<Boolean> screenStates = FlowNodes.states(screen);
        screen.onSourceStateChanged(null, true);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        screen.onSourceStateChanged(null, false);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(PULSE, screenStates);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        InternetAvailableCondition internet = FlowNodes.create(InternetAvailableCondition.class, 4, "wifiOnly", "true");
        internet.onSourceStateChanged(null, true);
        assertFalse(internet.getState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(internet.getState());

        WifiAvailableTrigger wifi = FlowNodes.create(WifiAvailableTrigger.class, 5, "wifiNames", "Home,Lab");
        List<Boolean> wifiStates = FlowNodes.states(wifi);
        wifi.onSourceStateChanged(null, true);
        ScanResult lab = new ScanResult();
        lab.SSID = "lab";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(lab));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals(PULSE, wifiStates);
    }

    @Test
    public void locationManagerFixesReachLocationChanged2ThroughItsPendingIntent() {
        LocationChangedTrigger2 trigger = FlowNodes.create(LocationChangedTrigger2.class, 6, "travelDistance", "500", "checkInterval", "0");
        List<Boolean> states = FlowNodes.states(trigger);
        trigger.onSourceStateChanged(null, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (double lat : new double[] {50.0, 50.1}) {
            Location fix = new Location(lm.getBestProvider(LocationChangedTrigger2.createFineCriteria(), true));
            fix.setLatitude(lat);
            fix.setLongitude(8.0);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
            Intent toNode = shadowOf(app).getNextStartedService();
            assertEquals(6, toNode.getIntExtra("destination", -1));
            trigger.onBroadcastReceived(toNode, trigger.sourceStateIsTrue());
        }
        assertEquals(PULSE, states);
    }

    /** What Play Services hands LocationService: a fix at (latitude, 8.0) taken at the given time. */
    private Intent locationUpdate(double latitude, long time) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(8.0);
        fix.setTime(time);
        return new Intent(app, LocationService.class).setAction(LocationService.LOCATION_ACTION)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(fix)));
    }

    @Test
    public void locationServiceFixesEnterAndStayInGeofences() {
        NoPlayServicesGeofenceTrigger geofences = FlowNodes.create(NoPlayServicesGeofenceTrigger.class, 7,
                "geofences", "1,home,50.0,8.0,100,enter&#10;2,office,50.0,8.0,100,stay,60");
        List<Boolean> states = FlowNodes.states(geofences);
        geofences.onSourceStateChanged(null, true);
        Robolectric.buildService(LocationService.class, locationUpdate(50.0001, 0)).create().startCommand(0, 1);
        assertEquals(PULSE, states);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent stayed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        geofences.onBroadcastReceived(stayed, geofences.sourceStateIsTrue());
        assertEquals(Arrays.asList(true, false, true, false), states);
    }

    @Test
    public void locationServiceFixesMoveEachLocationTriggerFromItsOwnPoint() {
        LocationChangedTrigger far = FlowNodes.create(LocationChangedTrigger.class, 12, "travelDistance", "1000");
        LocationChangedTrigger near = FlowNodes.create(LocationChangedTrigger.class, 13, "travelDistance", "100");
        List<Boolean> states = FlowNodes.states(far);
        far.onSourceStateChanged(null, true);
        near.onSourceStateChanged(null, true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        for (int i = 0; i < 3; i++) {   // 0, 556 and 1112 m north of the first fix; the near trigger fires at each move
            service.withIntent(locationUpdate(50.0 + 0.005 * i, 1 + i)).startCommand(0, 1 + i);
        }
        assertEquals(PULSE, states);

        GisTrigger gis = FlowNodes.create(GisTrigger.class, 14);
        gis.onSourceStateChanged(null, true);
        gis.onSourceStateChanged(null, false);   // before the location service connected
        far.onSourceStateChanged(null, false);
        assertFalse(EventBus.getDefault().isRegistered(gis));
        assertFalse(EventBus.getDefault().isRegistered(far));
    }

    @Test
    public void notificationListenerCallbackFiresTheNotificationTriggerForItsPackages() {
        NotificationTrigger trigger = FlowNodes.create(NotificationTrigger.class, 8, "filterPackagesString", "com.chat");
        List<Boolean> states = FlowNodes.states(trigger);
        trigger.onSourceStateChanged(null, true);
        NotificationAccessService listener = Robolectric.buildService(NotificationAccessService.class).create().get();
        for (String pkg : new String[] {"com.other", "com.Chat.beta"}) {
            Notification n = new Notification.Builder(app, "c").setContentText("hello").build();
            listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, n,
                    Process.myUserHandle(), null, System.currentTimeMillis()));
        }
        trigger.onSourceStateChanged(null, false);
        assertEquals(PULSE, states);
    }

    @Test
    public void audioSensBroadcastsSetTheTargetSpeakerCondition() {
        TargetSpeakerCondition speaker = FlowNodes.create(TargetSpeakerCondition.class, 9,
                "windowSizeInSeconds", "2", "targetSpeakerThreshold", "0.6", "targetSpeakerRatio", "50");
        speaker.onSourceStateChanged(null, true);
        assertFalse(speaker.getState());
        for (long at : new long[] {0, 1000}) {
            AudioSensResultData data = new AudioSensResultData("s", new float[] {0.5f}, new int[] {1},
                    new float[] {0.9f}, 0.8, System.currentTimeMillis(), at, at + 1000);
            send(new Intent("com.lanteren.xs.android.core.AUDIO_SENS_DATA_RECEIVED")
                    .putExtra("data", Json.Default.encodeToString(AudioSensResultData.Companion.serializer(), data)));
        }
        assertTrue(speaker.getState());
        // a stopped plan's condition no longer listens
        speaker.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.lanteren.xs.android.core.AUDIO_SENS_DATA_RECEIVED")).isEmpty());
    }

    @Test
    public void activityRecognitionServiceHandsPlayServicesResultsToItsReceivers() {
        ServiceController<ActivityRecognitionService> service = Robolectric.buildService(ActivityRecognitionService.class).create();
        List<ActivityRecognitionResult> results = new ArrayList<>();
        ((IActivityRecognitionBinder) service.get().onBind(null)).addActivityRecognitionReceiver(
                new ActivityRecognitionReceiver(10, 30, result -> { results.add(result); return Unit.INSTANCE; }));
        service.withIntent(FlowNodes.alarm(i -> ActivityRecognitionService.COMMAND_START.equals(i.getAction()))).startCommand(0, 1);
        ActivityRecognitionResult walking = new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.WALKING, 90),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        service.withIntent(new Intent(app, ActivityRecognitionService.class).setAction(ActivityRecognitionService.COMMAND_RECEIVED)
                .putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", SafeParcelableSerializer.serializeToBytes(walking)))
                .startCommand(0, 2);
        assertEquals(Collections.singletonList(walking), results);
    }

    /** Where the step counts StepDetectionService posts arrive. */
    public static class StepCounts extends ArrayList<Integer> {
        @Subscribe
        public void onSteps(StepsEvent event) {
            add(event.getSteps());
        }
    }

    @Test
    public void stepDetectionServiceCountsTheStepsOfAWalkFromTheAccelerometer() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StepCounts counts = new StepCounts();
        EventBus.getDefault().register(counts);
        ServiceController<StepDetectionService> service = Robolectric.buildService(StepDetectionService.class).create();
        service.get().onBind(null);
        // 5 s calibrating the rate, then a 5 s window walking two steps a second: its first step only starts the count
        for (long ms = 0; ms <= 10_048; ms += 16) {
            float g = ms < 5000 ? 1 : 1 + 0.5f * (float) Math.sin(2 * Math.PI * 2 * ms / 1000.0);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp((1_000_000 + ms) * 1_000_000L)
                    .setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH}).build());
        }
        EventBus.getDefault().unregister(counts);
        assertEquals(Collections.singletonList(9), counts);
    }

    /** The AHR trigger left at its defaults fires on a heart-rate rise once its minimum time between triggers, 10 minutes, has passed. */
    @Test
    public void sensorMinutesReachTheAhrTriggerThroughItsAlgorithm() throws Exception {
        LanterenSensor sensor = new LanterenSensor("s", "00:11:22:33:44:55", true, true);
        Algorithm coupled = new Algorithm("AHR", "AHR", AhrAlgorithm.class.getName(), 15, Collections.emptySet());
        lanterenXS.getInstance().getDbHelper().getAlgorithmDao().createOrUpdate(coupled);
        DependencyInjectionKt.getFromDatabaseScope(LanterenSensorRepository.class).saveSensor(sensor, coupled);
        AhrAlgorithmTrigger ahr = FlowNodes.create(AhrAlgorithmTrigger.class, 15);
        List<Boolean> states = FlowNodes.states(ahr);
        ahr.onSourceStateChanged(null, true);
        AbstractAlgorithm algorithm = KoinJavaComponent.<AlgorithmContainer>get(AlgorithmContainer.class).getAlgorithms(sensor).get(0);
        for (int m = 1; m <= 12; m++) {   // at rest, 60 bpm, then 80 bpm at minute 12
            algorithm.putData(new MovementAccelerationData(at(m), at(m), 60, 0.0));
            algorithm.putData(new HrMeanData(at(m), at(m), 60, m == 12 ? 80.0 : 60.0));
        }
        assertEquals(PULSE, states);
    }

    @Test
    public void beaconConditionIsTrueWhileTheScanFindsAMatchingBeacon() {
        BeaconScans beacons = new BeaconScans();
        BeaconCondition nearby = FlowNodes.create(BeaconCondition.class, 11, "regularExpressionId1", "^2f234454");
        nearby.onSourceStateChanged(null, true);
        ShadowLooper.idleMainLooper();
        beacons.alarm("COMMAND_START");
        beacons.scan(BeaconScans.iBeacon("00000000-0000-0000-0000-000000000001", 1, 1),
                BeaconScans.iBeacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 1, 2));
        assertTrue(nearby.getState());
        beacons.scan(BeaconScans.iBeacon("00000000-0000-0000-0000-000000000001", 1, 1));
        assertFalse(nearby.getState());
    }
}
