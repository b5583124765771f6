package com.lanteren.xs.android.core.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;

import org.koin.java.KoinJavaComponent;

import java.util.Collections;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.communication.CoupleTask;
import com.lanteren.xs.android.core.communication.UpdateDeviceWorker;
import com.lanteren.xs.android.core.database.LogRecordDatabaseHelper;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository;
import com.lanteren.xs.android.core.database.model.repository.StudyRepository;
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity;
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentSignatureFragment;
import com.lanteren.xs.android.core.listeners.CoupleListener;
import com.lanteren.xs.android.core.receiver.OnMediaMountedReceiver;
import com.lanteren.xs.android.core.receiver.RemoteControlReceiver;
import com.lanteren.xs.android.core.receiver.SystemStateReceiver;
import com.lanteren.xs.android.core.receiver.WarningChangedReceiver;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.services.UploadService;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.ApplicationExitInfoUtilKt;
import com.lanteren.xs.android.core.utils.BroadcastReceiverContract;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.core.utils.Config;
import com.lanteren.xs.android.core.utils.DeviceInfoUtil;
import com.lanteren.xs.android.core.utils.Environment4;
import com.lanteren.xs.android.core.utils.JavaKotlinxJsonUtil;
import com.lanteren.xs.android.core.utils.PendingIntentUtil;
import com.lanteren.xs.android.core.utils.PermissionUtil;
import com.lanteren.xs.android.core.utils.ToastUtilKt;
import com.lanteren.xs.android.core.utils.WebUtil;
import com.lanteren.xs.android.core.utils.logging.BeaconLogger;
import com.lanteren.xs.android.core.utils.logging.LanterenLogTree;
import com.lanteren.xs.android.core.utils.rest.HttpAccess;
import com.lanteren.xs.android.core.utils.rest.RestClient;
import com.polidea.rxandroidble2.exceptions.BleException;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.raltalor.collect.android.utilities.AgingCredentialsProvider;

import timber.log.Timber;

/**
 * Application subclass that also listens to coupling results, tracks activity visibility through
 * lifecycle callbacks, and supplies the WorkManager configuration; the static instance field makes
 * it reachable from code without a Context.
 */
public class lanterenXS extends Application
        implements CoupleListener,
        Application.ActivityLifecycleCallbacks,
        Configuration.Provider {

    /**
     * Static values
     **/
    public static final String DEFAULT_FONTSIZE = "21";

    /**
     * Preference key for the id created by getDeviceID; the id lives in the default
     * SharedPreferences, so it survives restarts but not a wipe of app data.
     */
    public static final String UUID_PREFERENCE = "UUID";

    public static final Integer MIN_LIB_VERSION = 2426;

    private static final boolean DEVELOPER_MODE = false;

    /**
     * Root of the working tree; it starts empty and createXSDirs sets it to the app's files
     * directory, deriving every *_PATH field below from it, so those fields are null until that
     * call.
     */
    private static String XS_ROOT = "";

    private static String FORMS_PATH = null;

    private static String LOGS_PATH = null;

    private static String DEBUG_LOGS_PATH = null;

    private static String LIBS_PATH = null;

    private static String INSTANCES_PATH = null;

    private static String CACHE_PATH = null;

    private static String TMP_IMAGE_PATH = null;

    private static String TMP_FILE_PATH = null;

    /**
     * Assigned in onCreate right after startDI, so anything that runs during DI startup or before
     * onCreate sees null from getInstance().
     */
    public static lanterenXS instance = null;
    /**
     * Fixed id returned by getNotificationId; posting twice with the same id replaces the first
     * notification instead of adding a second one.
     */
    private final int mNotificationId = 1201;
    public Config config = new Config();
    public Boolean isInstrumented = false;
    /**
     * Lazily created by getHttpAccess and reused for every RestClient built by renewRestClient.
     */
    HttpAccess httpAccess = null;
    /**
     * Cached client: getRestClient builds it on first use, and setProbandInfo replaces it whenever
     * new participant data arrives.
     */
    RestClient restClient = null;
    /**
     * In-memory copy of the JSON stored under "proband_info"; getProbandInfo loads it lazily and
     * setProbandInfo overwrites it.
     */
    RestClient.ProbandInfo probandInfo = null;
    /**
     * Built in the field initializer with this instance as context and starting in
     * ControlInitialized; only init() moves it out of that state.
     */
    StateMachine stateMachine = new StateMachine(this);
    /**
     * Run id put into flow-node intents as the "id" extra; samplingRunningInside swaps in a new
     * random value each time sampling enters SamplingRunning.
     */
    private String id;

    /**
     * Private class fields
     */
    private int pendingIntentId;

    private NotificationManager mNotifyMgr;

    /**
     * Checked by every path getter, which calls createXSDirs while this is false.
     */
    private Boolean fileDirsCreated = false;

    private PermissionUtil permissionUtil;

    /**
     * Filled by createAndRegisterReceiver; updateStudyWarning picks entries out of it by intent
     * action, and onTerminate unregisters every entry.
     */
    private List<BroadcastReceiverContract> broadcastReceivers;

    /**
     * Coupling task in progress, set by startCoupleTask and cleared again in coupleComplete or
     * onCanceled.
     */
    private CoupleTask mCoupleTask;

    /**
     * True from an activity's onResume until its onPause; while one activity replaces another it
     * can be false briefly.
     */
    private boolean lanterenActivityIsVisible;

    /**
     * Set by shutDown so that samplingRunningExit keeps "isStarted" true, which lets bootComplete
     * resume sampling on the next start; init() clears it.
     */
    private Boolean isShuttingDown = false;

    private HttpContext localContext = null;

    /**
     * Runs before onCreate, so it touches no Context service; it only seeds the request-code
     * counter, a first run id and the empty receiver list.
     */
    public lanterenXS() {
        pendingIntentId = 0;
        id = UUID.randomUUID().toString();
        broadcastReceivers = new ArrayList<>();
    }

    /**
     * @return true if service is running, false otherwise
     */
    private boolean areServicesRunning() {
        // Returns true on the first running service whose class name equals SamplingService or
        // UploadService; onCreate uses the result only to log a warning after an unexpected
        // restart.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SamplingService.class.getName().equals(
                    service.service.getClassName()) || UploadService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs as CheckPermissions.inside, so it executes in the middle of a sampling transition and
     * decides the outcome by sending PermissionsGranted or PermissionsDenied back into the
     * machine. Prepared forwards these events to the sampling region, where CheckPermissions moves
     * on to SamplingRunning or SamplingStopped before this method returns. The flow definitions
     * are parsed again first, so the "permissions" preference read afterwards matches the current
     * study.
     */
    private void checkPermissionsInside() {
        try {
            FlowManager flowManager = new FlowManager(this, this.getDbHelper());
            flowManager.parseAlgorithmsToDB();
            flowManager.parsePermissions();
            flowManager.parseThirdPartyAppNodes();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference holds a semicolon-separated list; an empty value splits into one
            // empty string, not an empty array.
            String[] permissionsArray = preferences.getString("permissions", "").split(";");
            boolean havePermissions = permissionUtil.hasPermissions(permissionsArray, this);

            boolean informedConsentAccepted =
                    DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class)
                            .isInformedConsentAccepted();

            // Copied into an ArrayList because the remove calls below need a list that can change
            // size.
            List<String> notGranted =
                    Arrays.stream(
                                    permissionUtil
                                            .getNotGrantedPermissions(Arrays.asList(permissionsArray), this))
                            .collect(Collectors.toCollection(ArrayList::new));

            if (!notGranted.isEmpty()) Timber.e("Not granted permissions: %s", notGranted.toString());

            if (!informedConsentAccepted) {
                try {
                    Timber.e("Informed Consent not accepted: %s", getInstance().getDbHelper().getInformedConsentDao().queryForAll());
                } catch (SQLException ignored) {
                }
            }
            // These two entries are dropped before the decision, so they never block sampling;
            // havePermissions, which is saved as KEY_PERMISSIONS_GRANTED, still counts them.
            // Example: consent accepted and only GET_TASKS missing gives permissionsGranted true
            // but a stored flag of false.
            notGranted.remove(Manifest.permission.GET_TASKS);
            notGranted.remove("com.lanteren.xs.android.permission.LOCK_OTHER_APPS");
            boolean permissionsGranted = informedConsentAccepted && notGranted.isEmpty();

            preferences.edit().putBoolean("KEY_PERMISSIONS_GRANTED", havePermissions).commit();
            // When "isStarted" was already true (sampling was running before a restart or a silent
            // sync), the result is ignored and PermissionsGranted is sent; only a fresh start can
            // be denied and open the consent screen.
            if (!wasSamplingRunning()) {
                if (permissionsGranted) {
                    updateStudyWarning();
                    this.stateMachine.state.process(stateMachine, lanterenXS.StateMachine.Event.PermissionsGranted);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an activity.
                    Intent prepare = new Intent(this, InformedConsentActivity.class);
                    prepare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(prepare);
                    this.stateMachine.state.process(stateMachine, lanterenXS.StateMachine.Event.PermissionsDenied);
                }
            } else {
                updateStudyWarning();
                this.stateMachine.state.process(stateMachine, lanterenXS.StateMachine.Event.PermissionsGranted);
            }
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e);
        }

    }

    /**
     * Entered through Coupled.inside; commit() writes synchronously, so init() on a later launch
     * sees isCoupled and picks InitCoupled or InitPrepared.
     */
    private void coupledInside() {

        Timber.log(Log.DEBUG, "coupledInside executed");
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isCoupled", true);
        preference.commit();
    }

    /**
     * Builds each receiver with its IntentFilter and export flag, collects them in
     * broadcastReceivers and registers them all at the end. Each WarningChangedReceiver gets a
     * warning type and a check lambda. Each one is also called once directly with a null intent,
     * so its check is evaluated at startup instead of waiting for the first matching broadcast.
     */
    private void createAndRegisterReceiver() {
        // RemoteControl
        IntentFilter rcFilter = new IntentFilter();
        rcFilter.addAction("com.lanteren.xs.android.core.intent.action.START_SAMPLING");
        rcFilter.addAction("com.lanteren.xs.android.core.intent.action.STOP_SAMPLING");
        // RECEIVER_EXPORTED lets other apps send the start and stop sampling actions to this
        // receiver.
        broadcastReceivers.add(
                new BroadcastReceiverContract(
                        new RemoteControlReceiver(), rcFilter, Context.RECEIVER_EXPORTED));

        // SD Card mount/unmount
        IntentFilter mounted = new IntentFilter();
        mounted.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mounted.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media mount broadcasts carry a file: data URI, and a filter with actions but no data
        // scheme would not match them.
        mounted.addDataScheme("file");
        broadcastReceivers.add(new BroadcastReceiverContract(new OnMediaMountedReceiver(), mounted, -1));

        // Notifications
        WarningChangedReceiver dnd =
                new WarningChangedReceiver(
                        StudyWarning.WarningType.DND,
                        () -> !DeviceInfoUtil.isDNDModeEnabled(getApplicationContext()));
        dnd.onReceive(getApplicationContext(), null);
        IntentFilter zenModeFilter = new IntentFilter();
        // The interruption-filter and notification-policy actions exist from API 23 on; the
        // ringer-mode action is added on every version.
        if (AndroidVersionUtil.isEqualOrHigher(23)) {
            zenModeFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
            zenModeFilter.addAction(NotificationManager.ACTION_NOTIFICATION_POLICY_CHANGED);
        }
        zenModeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        broadcastReceivers.add(new BroadcastReceiverContract(dnd, zenModeFilter, -1));

        // LOCATION
        WarningChangedReceiver location =
                new WarningChangedReceiver(
                        StudyWarning.WarningType.LOCATION_DISABLED,
                        () -> {
                            List<String> list =
                                    Arrays.asList(
                                            PreferenceManager.getDefaultSharedPreferences(lanterenXS.this)
                                                    .getString("permissions", "")
                                                    .split(";"));
                            // When the study lists neither fine nor background location, the check
                            // returns true without looking at the location setting; otherwise the
                            // result depends on whether location is enabled.
                            if (!list.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                                    && !list.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                return true;
                            }
                            return permissionUtil.isLocationEnabled(getApplicationContext());
                        });
        location.onReceive(getApplicationContext(), null);
        broadcastReceivers.add(
                new BroadcastReceiverContract(
                        location, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), -1));

        // Permissions Checker
        WarningChangedReceiver permissions =
                new WarningChangedReceiver(
                        StudyWarning.WarningType.PERMISSION_REVOKEN,
                        () -> {
                            // True only when every study permission is granted and the stored
                            // third-party-app error list decodes to empty; an empty "permissions"
                            // preference returns true at once. Each evaluation logs the
                            // permissions that are not granted.
                            String allPermissions =
                                    PreferenceManager.getDefaultSharedPreferences(lanterenXS.this).getString("permissions", "");
                            List<?> thirdPartyApps =
                                    JavaKotlinxJsonUtil.INSTANCE.decodeThirdPartyApps(PreferenceManager.getDefaultSharedPreferences(lanterenXS.this)
                                            .getString(
                                                    "KEY_THIRD_PARTY_APPS_ERROR",
                                                    "[]"));

                            if (!allPermissions.isEmpty()) {
                                String[] permissionArray = allPermissions.split(";");
                                Timber.e(Arrays.toString(permissionUtil.getNotGrantedPermissions(Arrays.asList(permissionArray), lanterenXS.this)));
                                return permissionUtil.hasPermissions(permissionArray, lanterenXS.this) &&
                                        thirdPartyApps.isEmpty();
                            }
                            return true;
                        });
        // Registered NOT_EXPORTED, so only this app can deliver PERMISSIONS_CHANGED;
        // updateStudyWarning also triggers the receiver directly.
        permissions.onReceive(getApplicationContext(), null);
        broadcastReceivers.add(
                new BroadcastReceiverContract(
                        permissions,
                        new IntentFilter("com.lanteren.xs.android.PERMISSIONS_CHANGED"),
                        Context.RECEIVER_NOT_EXPORTED));


        // BLUETOOTH
        WarningChangedReceiver bt =
                new WarningChangedReceiver(
                        StudyWarning.WarningType.BLUETOOTH_DEACTIVATED,
                        () -> {
                            List<String> list =
                                    Arrays.asList(
                                            PreferenceManager.getDefaultSharedPreferences(lanterenXS.this)
                                                    .getString("permissions", "")
                                                    .split(";"));

                            // Bluetooth is checked only when the study lists the custom
                            // LANTEREN_BLUETOOTH permission.
                            if (list.contains("com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")) {
                                BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
                                // Below TIRAMISU a switched-off adapter is asked to turn on.
                                // enable() works asynchronously, so the state check below usually
                                // still reports false, and the later ACTION_STATE_CHANGED
                                // broadcast re-runs this check.
                                if (AndroidVersionUtil.isLower(Build.VERSION_CODES.TIRAMISU)
                                        && BA.getState() == BluetoothAdapter.STATE_OFF) {
                                    BA.enable();
                                }
                                return (BA.getState() == BluetoothAdapter.STATE_ON);
                            }

                            return true;
                        });
        bt.onReceive(getApplicationContext(), null);
        broadcastReceivers.add(
                new BroadcastReceiverContract(
                        bt, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), -1));

        // The shutdown receiver is added only from Android O upward.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.O)) {
            broadcastReceivers.add(
                    new BroadcastReceiverContract(
                            new SystemStateReceiver(), new IntentFilter(Intent.ACTION_SHUTDOWN), -1));
        }

        // Registration happens only after every receiver above has been built and evaluated once.
        broadcastReceivers.stream()
                .forEach(this::registerBroadcastReceiver);
    }

    /**
     * Notification channels exist only from Android O, so on older releases nothing is created.
     * Creating a channel whose id already exists leaves most of its settings as they were, such as
     * sound, vibration and lights. Channel ids come from string resources; the obsolete ring
     * channel id is deleted first if it still exists.
     */
    private void createNotificationChannels() {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.O)) {
            // Android reads the pattern as a start delay followed by alternating on and off times
            // in milliseconds: wait 0, buzz 300, pause 200, three times over.
            long[] vibrationPattern = {0, 300, 200, 300, 200, 300, 200};
            // Opaque green, shared by every channel that turns on lights.
            int mLightColor = Color.argb(255, 0, 255, 0);
            // Clean up Old Channels which should no more exist
            NotificationChannel oldChannel =
                    mNotifyMgr.getNotificationChannel(
                            this.getString(R.string.notification_channel_ring_old));
            if (oldChannel != null) {
                mNotifyMgr.deleteNotificationChannel(oldChannel.getId());
            }

            NotificationChannel ringChannel =
                    new NotificationChannel(
                            this.getString(R.string.notification_channel_ring),
                            this.getString(R.string.notification_channel_ring_description),
                            NotificationManager.IMPORTANCE_HIGH);
            // The ring channel plays the default alarm sound, tagged with notification usage on
            // the legacy notification stream.
            ringChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                    new android.media.AudioAttributes.Builder()
                            .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .build());
            ringChannel.enableLights(true);
            ringChannel.setLightColor(mLightColor);
            ringChannel.enableVibration(true);
            ringChannel.setVibrationPattern(vibrationPattern);
            ringChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ringChannel.setBypassDnd(false);
            ringChannel.setShowBadge(true);

            NotificationChannel displayChannel =
                    new NotificationChannel(
                            this.getString(R.string.notification_channel_only_display),
                            this.getString(R.string.notification_channel_only_display_description),
                            NotificationManager.IMPORTANCE_DEFAULT);
            displayChannel.enableVibration(false);
            displayChannel.enableLights(false);
            displayChannel.setLightColor(mLightColor);
            // Passing null removes the sound, so display-only notifications stay silent.
            displayChannel.setSound(null, null);
            displayChannel.setBypassDnd(false);
            displayChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            displayChannel.setShowBadge(true);

            NotificationChannel serviceChannel =
                    new NotificationChannel(
                            this.getString(R.string.notification_channel_service),
                            this.getString(R.string.notification_channel_service_notifications_description),
                            NotificationManager.IMPORTANCE_LOW);
            serviceChannel.enableVibration(false);
            serviceChannel.enableLights(false);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            serviceChannel.setShowBadge(false);
            serviceChannel.setBypassDnd(false);

            NotificationChannel messageChannel =
                    new NotificationChannel(
                            this.getString(R.string.notification_channel_message),
                            this.getString(R.string.notification_channel_message_notifications_description),
                            NotificationManager.IMPORTANCE_HIGH);
            messageChannel.enableLights(true);
            messageChannel.setLightColor(mLightColor);
            messageChannel.enableVibration(true);
            messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            messageChannel.setBypassDnd(false);
            messageChannel.setShowBadge(true);

            NotificationChannel gamificationChannel =
                    new NotificationChannel(
                            this.getString(R.string.notification_channel_gamification),
                            this.getString(R.string.notification_channel_gamification_description),
                            NotificationManager.IMPORTANCE_DEFAULT);
            gamificationChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new android.media.AudioAttributes.Builder()
                            .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                            .build());

            gamificationChannel.enableVibration(true);
            gamificationChannel.enableLights(true);
            gamificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            gamificationChannel.setShowBadge(true);
            gamificationChannel.setBypassDnd(false);

            // Relies on mNotifyMgr, which onCreate sets before calling this method.
            mNotifyMgr.createNotificationChannels(
                    Arrays.asList(
                            serviceChannel,
                            displayChannel,
                            ringChannel,
                            gamificationChannel,
                            messageChannel));
        }
    }

    /**
     * Queries only the _ID column of the forms provider and deletes each row by its id URI; a null
     * cursor means nothing is deleted.
     */
    private void deleteForms() {
        final String[] idProjection = new String[]{FormsProviderAPI.FormsColumns._ID};
        final Cursor cursor =
                getContentResolver()
                        .query(FormsProviderAPI.FormsColumns.CONTENT_URI, idProjection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int formPos = cursor.getInt(cursor.getColumnIndex(FormsProviderAPI.FormsColumns._ID));
                final Uri deleteForm =
                        ContentUris.withAppendedId(FormsProviderAPI.FormsColumns.CONTENT_URI, formPos);
                getContentResolver().delete(deleteForm, null, null);
            }
            cursor.close();
        }
    }

    /**
     * Only adds or updates warnings for conditions that hold right now and never removes any. It
     * is called from preparedInside and again each time sampling starts.
     */
    private void generateWarnings() {
        StudyWarningRepository studyWarningRepository =
                DependencyInjectionKt.getFromDatabaseScope(StudyWarningRepository.class);
        if (DeviceInfoUtil.isMediaThek()) {
            studyWarningRepository.createOrUpdate(
                    new StudyWarning(StudyWarning.WarningType.MEDIATHEK_DEVICE));
        }
        if (DeviceInfoUtil.isDNDModeEnabled(getApplicationContext())) {
            studyWarningRepository.createOrUpdate(new StudyWarning(StudyWarning.WarningType.DND));
        }
        if (DeviceInfoUtil.isSuspiciousDevice(this)) {
            studyWarningRepository.createOrUpdate(
                    new StudyWarning(StudyWarning.WarningType.SUSPICIOUS_DEVICE));
        }
    }

    /**
     * Returns the instance stored in onCreate, or null before that.
     */
    public static lanterenXS getInstance() {
        return instance;
    }

    @SuppressWarnings("unused")
    public static int getQuestionFontsize() {
        // Reads the font size as a string preference and parses it; with no stored value the
        // default "21" gives 21.
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getInstance()).getString("font_size", DEFAULT_FONTSIZE));
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initStrictMode() {
    }

    /**
     * From Android R on, looks up the last recorded exit of this package and logs its reason text,
     * time and description at error level; nothing is logged when there is no record.
     */
    private void logExitReason() {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.R)) {
            ActivityManager activityManager =
                    ContextCompat.getSystemService(this, ActivityManager.class);
            ApplicationExitInfo exitInfo = ApplicationExitInfoUtilKt.getLastExitInfo(activityManager, this.getPackageName());
            if (exitInfo != null) {
                String exitReason = ApplicationExitInfoUtilKt.getReasonText(exitInfo);
                long exitTime = exitInfo.getTimestamp();
                String description = exitInfo.getDescription();
                Date exitDate = new Date(exitTime);
                Timber.e(
                        "Last application access was:"
                                + exitDate.toGMTString()
                                + " with reason "
                                + exitReason
                                + " and description "
                                + description);
            }
        }
    }

    /**
     * From Android P on, logs the current app standby bucket; any value not listed falls through
     * to the default message along with its number.
     */
    private void logStandbyBucket() {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.P)) {
            UsageStatsManager usageStatsManager = getSystemService(UsageStatsManager.class);
            int bucket = usageStatsManager.getAppStandbyBucket();
            switch (bucket) {
                case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                    Timber.e("Current Bucket is STANDBY_BUCKET_ACTIVE");
                    ;
                    break;
                case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                    Timber.e("Current Bucket is STANDBY_BUCKET_FREQUENT");
                    ;
                    break;
                case UsageStatsManager.STANDBY_BUCKET_RARE:
                    Timber.e("Current Bucket is STANDBY_BUCKET_RARE");
                    ;
                    break;
                case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                    Timber.e("Current Bucket is STANDBY_BUCKET_WORKING_SET");
                    ;
                    break;
                case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                    Timber.e("Current Bucket is STANDBY_BUCKET_RESTRICTED");
                    ;
                    break;
                default:
                    Timber.e("Current Bucket is " + bucket + ". Most likely excempted.");
            }
        }
    }

    /**
     * Re-runs the receiver's check the same way as at startup, with this context and a null
     * intent.
     */
    private void notifyWarningReceiver(final BroadcastReceiverContract broadcastReceiver) {
        broadcastReceiver.getBroadcastReceiver().onReceive(this, null);
    }

    /**
     * Runs when leaving Prepared (Uncouple, Sync or SilentSync) and clears "isPrepared", so a
     * later launch does not return to Prepared.
     */
    private void preparedExit() {
        Timber.log(Log.DEBUG, "preparedExit executed");
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isPrepared", false);
        preference.commit();

    }

    /**
     * Entered through Prepared.inside. It persists "isPrepared", raises any current warnings and
     * loads the study-scope DI module; uncoupledInside unloads that module again.
     */
    private void preparedInside() {
        Timber.log(Log.DEBUG, "preparedInside executed");
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isPrepared", true);
        preference.commit();
        generateWarnings();
        KoinJavaComponent.getKoin().loadModules(Collections.singletonList(DependencyInjectionKt.getStudyScopeModule()), true, false);

    }

    /**
     * Hands each receiver, its filter and its export flag to BroadcastUtil for registration
     * against this context.
     */
    private void registerBroadcastReceiver(final BroadcastReceiverContract broadcastReceiver) {
        BroadcastUtil.registerBroadcastReceiver(
                this,
                broadcastReceiver.getBroadcastReceiver(),
                broadcastReceiver.getIntentFilter(),
                broadcastReceiver.getBroadcastReceiverAccessibility());
    }

    /**
     * Always replaces the cached client and passes probandInfo on as given, including null.
     */
    private void renewRestClient(RestClient.ProbandInfo probandInfo) {
        restClient = new RestClient(probandInfo, getHttpAccess(), null);
    }

    /**
     * Runs when SamplingRunning exits. "isStarted" is cleared only outside a shutdown, so a
     * shutdown in the middle of a run leaves it true and the run resumes later; the sampling
     * service is stopped either way.
     */
    private void samplingRunningExit() {
        Timber.log(Log.DEBUG, "samplingExit executed");
        if (!isShuttingDown) {
            SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
            preference.putBoolean("isStarted", false);
            preference.commit();
        }

        stopService(new Intent(this, SamplingService.class));
    }

    /**
     * Entered through SamplingRunning.inside, after generateWarnings. It creates a new run id,
     * sets "isStarted", schedules the daily device update and starts the sampling service in the
     * foreground with command "start".
     */
    private void samplingRunningInside() {
        Timber.log(Log.DEBUG, "samplingEntry executed");
        id = java.util.UUID.randomUUID().toString();
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isStarted", true);
        preference.commit();

        WorkManager workManager = WorkManager.getInstance(this);

        // Runs UpdateDeviceWorker once a day, and only while a network connection is available.
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(UpdateDeviceWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // REPLACE swaps out any existing "updateDevice" schedule, so each new sampling run starts
        // a fresh daily period.
        workManager.enqueueUniquePeriodicWork("updateDevice", ExistingPeriodicWorkPolicy.REPLACE, workRequest);

        ContextCompat.startForegroundService(
                this, new Intent(this, SamplingService.class).putExtra("command", "start"));
    }

    /**
     * Runs every time sampling enters SamplingStopped, including the first entry when Prepared is
     * set up.
     */
    private void samplingStoppedInside() {
        WebUtil.updateDevice(this);
    }

    /**
     * Compares the stored "lastVersion" (0 if absent) with the installed versionCode and runs only
     * after an install or upgrade. onCreate calls it before init(), so an "isPrepared" flag
     * written here is already in place when init() chooses its event. Example: a fresh install has
     * lastVersion 0 and isCoupled false, so only the new version number is recorded.
     */
    private void testForUpgrade() {
        if (this.lastVersion() < this.getAppVersion()) {
            SharedPreferences.Editor preference =
                    PreferenceManager.getDefaultSharedPreferences(lanterenXS.getInstance()).edit();

            if (this.lastVersion() < 2995) {
                if (getInstance().isCoupled()) {
                    preference.putBoolean("isPrepared", true);
                    preference.commit();
                }
            }

            // below this line code willbe triggered on app update
            Timber.log(Log.INFO, "Upgraded lanterenXS from v" + this.lastVersion() + " to v" + this.getAppVersion());
            // Stores the current version, so the block runs once per upgrade.
            preference.putLong("lastVersion", this.getAppVersion());
            preference.commit();

        }

    }

    /**
     * Entered every time Uncoupled is entered, including InitUncoupled on each launch while
     * uncoupled. It clears "isCoupled", withdraws informed consent, deletes every stored form and
     * unloads the study-scope DI module.
     */
    private void uncoupledInside() {
        Timber.log(Log.DEBUG, "uncoupledInside executed");
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isCoupled", false);
        preference.commit();
        
        DependencyInjectionKt.getFromDatabaseScope(InformedConsentRepository.class).setInformedConsent(false);

        // Close all forms
        deleteForms();

        KoinJavaComponent.getKoin().unloadModules(Collections.singletonList(DependencyInjectionKt.getStudyScopeModule()));
    }

    /**
     * Picks out receivers by the PERMISSIONS_CHANGED action, which only the permissions receiver's
     * filter contains, and re-runs their check directly.
     */
    private void updateStudyWarning() {
        broadcastReceivers.stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction("com.lanteren.xs.android.PERMISSIONS_CHANGED"))
                .forEach(this::notifyWarningReceiver);
    }

    /**
     * Adds an observer that is notified on every state change.
     */
    public void addObserverToStateMachine(final Observer observer) {
        this.stateMachine.addObserver(observer);
    }

    /**
     * Installs MultiDex right after the base context is attached, before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Called at the end of onCreate after init(). If "isStarted" survived from the last run it
     * sends StartSampling, which only Prepared acts on. Trace: Prepared forwards it,
     * SamplingStopped moves to CheckPermissions, and checkPermissionsInside sees "isStarted" and
     * grants at once.
     */
    public void bootComplete() {
        Boolean samplingState = this.wasSamplingRunning();
        Timber.log(Log.DEBUG, "Sampling_Started was " + samplingState);
        if (this.stateMachine.sampling != null)
            Timber.log(Log.DEBUG, "SamplingState is " + this.stateMachine.sampling.toString());
        if (samplingState) {
            Timber.log(Log.DEBUG, "Fire BootComplete");
            this.stateMachine.state.process(stateMachine, StateMachine.Event.StartSampling);
        }
    }

    /**
     * Only Uncoupled handles Couple; in any other state the event is just logged as unexpected.
     */
    public void couple() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.Couple);
    }

    /**
     * Detaches from the finished task and drops the reference, so getCoupleTask returns null
     * afterwards.
     */
    @Override
    public void coupleComplete(String result) {
        if (mCoupleTask != null) {
            mCoupleTask.removeCoupleListener(this);
            mCoupleTask = null;
        }
    }

    /**
     * Creates the xs-directory structure in the app's files directory
     *
     */
    public boolean createXSDirs() throws RuntimeException {

        XS_ROOT = this.getFilesDir().getAbsolutePath();
        FORMS_PATH = XS_ROOT + "/forms";
        LOGS_PATH = XS_ROOT + "/logs";
        LIBS_PATH = XS_ROOT + "/libs";
        DEBUG_LOGS_PATH = XS_ROOT + "/debug";
        INSTANCES_PATH = XS_ROOT + "/instances";
        CACHE_PATH = XS_ROOT + "/.cache";
        TMP_IMAGE_PATH = XS_ROOT + "/image";
        TMP_FILE_PATH = XS_ROOT + "/files";

        // Create the directories
        for (String dirName :
                new String[]{
                        XS_ROOT, LOGS_PATH, LIBS_PATH, FORMS_PATH, INSTANCES_PATH, CACHE_PATH, DEBUG_LOGS_PATH, TMP_IMAGE_PATH, TMP_FILE_PATH
                }
        ) {

            File dirDiv = new File(dirName);
            if (!dirDiv.exists()) {
                if (!dirDiv.mkdirs()) {
                    RuntimeException exception = new RuntimeException("Cannot create directory: " + dirName);
                    getInstance().showToast("Cannot create directory: " + dirName + ". Do you have enough space?", Toast.LENGTH_LONG);
                    Timber.log(Log.ERROR, exception);
                    return false;
                }
            } else if (!dirDiv.isDirectory()) {
                RuntimeException exception = new RuntimeException("ODK reports :: " + dirName + " exists, but is not a directory");
                getInstance().showToast("Cannot create directory: " + dirName + ". Do you have enough space?", Toast.LENGTH_LONG);
                Timber.log(Log.ERROR, exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Removes an observer added through addObserverToStateMachine.
     */
    public void deleteObserverFromStateMachine(final Observer observer) {
        this.stateMachine.deleteObserver(observer);
    }

    /**
     * Always true in this class; onCreate ANDs it with the "crash_report" preference to decide
     * whether crash collection is on.
     */
    public boolean flavorHasPermission() {
        return true;
    }

    /**
     * Returns the amount of unread messages
     *
     * @return amount of unread messages
     */
    public int getAmountOfUnreadMessages() {
        StudyRepository studyRepository =
                DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class);
        return studyRepository.getAmountOfUnreadMessages();
    }

    /**
     * Returns the installed versionCode; testForUpgrade compares it with "lastVersion".
     */
    public int getAppVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return info.versionCode;
    }

    public String getAppVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return info.versionName;
    }

    /**
     * Like every path getter below, it calls createXSDirs while fileDirsCreated is false, so the
     * returned path is set even when called before onCreate has run createXSDirs.
     */
    public String getCachePath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return CACHE_PATH;
    }

    public CoupleTask getCoupleTask() {
        return mCoupleTask;
    }

    /**
     * Looks the helper up in the database DI scope on every call instead of caching it, so after
     * reloadDatabaseScope callers get the current instance.
     */
    public synchronized StudyDatabaseHelper getDbHelper() {
        return DependencyInjectionKt.getFromDatabaseScope(StudyDatabaseHelper.class);
    }

    public String getDebugLogsPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return DEBUG_LOGS_PATH;
    }

    /**
     * Returns the unique device ID, created and stored on first use
     *
     * @return the unique phone ID
     */
    public String getDeviceID() {

        String uniqueID;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        if (preference.contains(UUID_PREFERENCE)) {

            uniqueID = preference.getString(UUID_PREFERENCE, "");

        } else {

            uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor preferEditor = preference.edit();
            preferEditor.putString(UUID_PREFERENCE, uniqueID);
            preferEditor.commit();
        }

        return uniqueID;
    }

    public String getFormsPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return FORMS_PATH;
    }

    /**
     * Created on first use with a fixed user-agent label and reused for every later client.
     */
    public HttpAccess getHttpAccess() {
        if (httpAccess == null) {
            httpAccess = new HttpAccess(this, "lanterenXS Android App");
        }
        return httpAccess;
    }

    /**
     * Built once and shared: SyncBasicHttpContext makes attribute access synchronized, and the
     * single cookie store keeps cookies across every request that uses this context.
     */
    public synchronized HttpContext getHttpContext() {
        if (localContext == null) {
            localContext = new SyncBasicHttpContext(new BasicHttpContext());
            BasicCookieStore cookieStore = new BasicCookieStore();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            AgingCredentialsProvider cp = new AgingCredentialsProvider(7 * 60 * 1000); // credentials get
            // purged after 7
            // minutes
            localContext.setAttribute(ClientContext.CREDS_PROVIDER, cp);
        }
        return localContext;
    }

    public String getID() {
        return this.id;
    }

    public String getInstancesPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return INSTANCES_PATH;
    }

    /**
     * Service intent to SamplingService with the target node in "destination" and the current run
     * id in "id".
     */
    public Intent getIntentToFlowNode(final Context context, final int destination) {
        Intent intent = new Intent(context, SamplingService.class);
        intent.putExtra("destination", destination);
        intent.putExtra("id", getID());
        return intent;
    }

    public String getLibsPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return LIBS_PATH;
    }

    public synchronized LogRecordDatabaseHelper getLogDbHelper() {
        return DependencyInjectionKt.getFromDatabaseScope(LogRecordDatabaseHelper.class);
    }

    public String getLogsPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return LOGS_PATH;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Returns the manager cached in onCreate, or looks it up again if called before that.
     */
    public NotificationManager getNotificationManager() {
        if (mNotifyMgr != null) {
            return mNotifyMgr;
        }
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Defaults to FLAG_CANCEL_CURRENT and an immutable intent; it goes through the 3-argument
     * overload to the 4-argument one, which takes a fresh request code.
     */
    public synchronized PendingIntent getPendingIntent(Context context, Intent intent) {
        return this.getPendingIntent(context, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds an explicit intent to the given class with a fresh request code and
     * FLAG_CANCEL_CURRENT.
     */
    public synchronized PendingIntent getPendingIntentToActivity(
            Context context, Class<?> fromClass) {
        this.pendingIntentId++;
        Intent i = new Intent(context, fromClass);
        return PendingIntentUtil.INSTANCE.getActivity(
                context, this.pendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT, false);
    }

    /**
     * Defaults to FLAG_UPDATE_CURRENT and immutable, through the overloads to the one that takes a
     * fresh request code.
     */
    public synchronized PendingIntent getPendingIntentToBroadcast(Context context, Intent intent) {
        return this.getPendingIntentToBroadcast(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Combines getIntentToFlowNode and getPendingIntent, so each call gets a new request code and
     * the current run id.
     */
    public PendingIntent getPendingIntentToFlowNode(final Context context, final int destination) {
        return this.getPendingIntent(context, this.getIntentToFlowNode(context, destination));
    }

    public boolean getPlayServicesAvailable() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("play_services_available", false);
    }

    /**
     * Loaded lazily from the "proband_info" JSON. When the preference is absent, Gson turns the
     * null string into null, so the field stays null and the load is tried again on the next call.
     * Crash keys are set once a value is loaded.
     */
    @SuppressWarnings("unused")
    public RestClient.ProbandInfo getProbandInfo() {
        if (probandInfo == null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            String json = preference.getString("proband_info", null);
            probandInfo = new Gson().fromJson(json, RestClient.ProbandInfo.class);
            setCrashInfo(probandInfo);
        }
        return probandInfo;
    }

    /**
     * Builds the client on first use from whatever getProbandInfo returns, which may be null.
     */
    public RestClient getRestClient() {

        if (restClient == null)
        {
            RestClient.ProbandInfo probandInfo = getProbandInfo();
            renewRestClient(probandInfo);
        }

        return restClient;
    }

    public String getRootPath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return XS_ROOT;
    }

    public StateMachine.State getSamplingState() {
        return this.stateMachine.sampling;
    }

    public StateMachine.State getState() {
        return this.stateMachine.state;
    }

    public String getTmpFilePath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return TMP_FILE_PATH;
    }

    public String getTmpImagePath() {
        if (!fileDirsCreated) {
            createXSDirs();
        }
        return TMP_IMAGE_PATH;
    }

    /**
     * WorkManager reads this Configuration.Provider when it initialises, so every worker runs on
     * one shared single-thread executor, one at a time.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
    }

    /**
     * Handles any exceptions that are caught by the application.
     *
     * @param t Unhandled exception.
     */
    public void handleException(Throwable t) {

        showToast(getString(R.string.crash_toast_text), Toast.LENGTH_LONG);

        Timber.log(Log.ERROR, t);
    }

    /**
     * Turns the persisted flags into the first event: uncoupled gives InitUncoupled, coupled but
     * not prepared gives InitCoupled, and both set give InitPrepared. Only ControlInitialized acts
     * on all three; later calls are logged as unexpected, except InitPrepared in Prepared, which
     * is ignored.
     */
    public void init() {
        Timber.log(Log.DEBUG, "init executed");
        this.isShuttingDown = false;
        if (this.isCoupled()) {
            if (this.isPrepared()) {
                this.stateMachine.state.process(stateMachine, StateMachine.Event.InitPrepared);
            } else {
                this.stateMachine.state.process(stateMachine, StateMachine.Event.InitCoupled);
            }
        } else {
            this.stateMachine.state.process(stateMachine, StateMachine.Event.InitUncoupled);
        }
    }

    /**
     * Sends InitPrepared without looking at the persisted flags.
     */
    public void initPrepare() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.InitPrepared);
    }

    /**
     * Initialize the UncaughtExceptionHandler
     * <p>
     * Logs any uncaught exception before passing it on to the previous handler.
     */
    protected void initUncaughtExceptionHandlerAndInitializeCrashHandler() {
        Timber.i("Init uncaught exception handler");

        final Thread.UncaughtExceptionHandler previousHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(
                (thread, ex) -> {
                    Timber.e("Uncaught exception detected");
                    Timber.e(ex);

                    previousHandler.uncaughtException(thread, ex);
                });
    }

    protected void initializeLanterenLogging(boolean logToFile) {
        // Creates the project's log tree, passing the numeric argument unchanged.
        LanterenLogTree lanterenLogTree = new LanterenLogTree(20000L);

        // FirebaseApp has to be initialised before FirebaseCrashlytics.getInstance() is called;
        // the flag turns crash collection on or off.
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(logToFile);

        Timber.plant(lanterenLogTree);
        Timber.log(Log.INFO, "Initialize lanterenXS Application");
    }

    /**
     * Reads the persisted "isCoupled" flag, not the in-memory state.
     */
    public boolean isCoupled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isCoupled", false);
    }

    /**
     * @return true is in couples or prepared state.
     */
    public Boolean isCoupledOrPrepared() {
        if (this.stateMachine.state == StateMachine.State.Prepared
                || this.stateMachine.state == StateMachine.State.Coupled) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLanterenActivityIsVisible() {
        return lanterenActivityIsVisible;
    }

    public boolean isPrepared() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPrepared", false);
    }

    /**
     * Returns true when the sampling process is running.
     *
     * @return true when the sampling process is running
     */
    public Boolean isSamplingRunning() {
        if (this.stateMachine.state == StateMachine.State.Prepared
                && this.stateMachine.sampling == StateMachine.State.SamplingRunning) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Version recorded by testForUpgrade; 0 when nothing has been stored yet.
     */
    public Long lastVersion() {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong("lastVersion", 0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Set by the pause and resume callbacks of every activity in the process.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        this.lanterenActivityIsVisible = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.lanterenActivityIsVisible = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Same cleanup as coupleComplete: the listener is removed and the task reference dropped.
     */
    @Override
    public void onCanceled() {
        if (mCoupleTask != null) {
            mCoupleTask.removeCoupleListener(this);
            mCoupleTask = null;
        }
    }

    /**
     * The order matters. DI starts first because permissionUtil and every repository come from it.
     * Logging is set up early so the later steps are logged. testForUpgrade runs before
     * createXSDirs and init. The receivers need permissionUtil, and bootComplete needs init to
     * have chosen the state.
     */
    @Override
    public void onCreate() {

        startDI();

        lanterenXS.instance = this;

        this.permissionUtil =
                KoinJavaComponent.get(PermissionUtil.class);

        this.registerActivityLifecycleCallbacks(this);

        // init logging
        boolean crashReportEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("crash_report", true) && lanterenXS.getInstance().flavorHasPermission();
        initializeLanterenLogging(crashReportEnabled);

        initUncaughtExceptionHandlerAndInitializeCrashHandler();

        // Sends RxAndroidBle log output at ERROR level and above into Timber under the library's
        // own tag.
        RxBleClient.updateLogOptions(
                new LogOptions.Builder()
                        .setLogLevel(Log.ERROR)
                        .setLogger((priority, tag, message) -> Timber.tag(tag).log(priority, message))
                        .build());

        org.altbeacon.beacon.logging.LogManager.setLogger(new BeaconLogger(false));

        logExitReason();
        logStandbyBucket();

        mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancel all existing notifications
        mNotifyMgr.cancelAll();

        // Load the default app-preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        this.initStrictMode();
        this.testForUpgrade();
        this.createXSDirs();

        this.createAndRegisterReceiver();

        createNotificationChannels();

        Environment4.setHasExternalSdCard(getApplicationContext());

        // BLE errors that can no longer be delivered are ignored, everything else is rethrown
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> {
            // Example: a CompositeException holding one BLE UndeliverableException and one other
            // error fails the loop below and is rethrown, wrapped in Exception.
            if (e instanceof UndeliverableException && e.getCause() instanceof BleException) {
                return;
            }
            if (!(e instanceof CompositeException)) {
                throw new Exception(e);
            }
            boolean onlyBleErrors = true;
            for (Throwable inner : ((CompositeException) e).getExceptions()) {
                onlyBleErrors &= inner instanceof UndeliverableException && inner.getCause() instanceof BleException;
            }
            if (!onlyBleErrors) {
                throw new Exception(e);
            }
        });

        // Deletes the consent signature temp file at every start; if the file does not exist,
        // delete() just returns false.
        final File file = new File(InformedConsentSignatureFragment.SIGNATURE_TEMP_PATH);
        file.delete();

        try {
            // Loads AsyncTask and runs its static initialiser on the thread running onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ex) {
            Timber.log(
                    Log.ERROR, ex, "Could not load AsyncTask" + ex.getMessage());
        }

        if (areServicesRunning()) {
            Timber.log(
                    Log.WARN, "Unexpected Application Restart while services still are running!");
        }

        // init() must come first, because bootComplete's StartSampling only takes effect once the
        // state is Prepared.
        this.init();
        this.bootComplete();
        super.onCreate();
    }

    /**
     * Android calls onTerminate only in emulated environments, never on production devices. It
     * unregisters every receiver, removes the log trees and unloads both DI modules if Koin is
     * still running, then stops Koin.
     */
    @Override
    public void onTerminate() {
        broadcastReceivers.stream()
                .map(BroadcastReceiverContract::getBroadcastReceiver)
                .forEach(receiver -> unregisterReceiver(receiver));
        unregisterActivityLifecycleCallbacks(this);
        Timber.uprootAll();
        if (org.koin.core.context.GlobalContext.INSTANCE.getOrNull() != null) {
            KoinJavaComponent.getKoin().unloadModules(Arrays.asList(DependencyInjectionKt.getStudyScopeModule(), DependencyInjectionKt.getDatabaseScopeModule()));
        }
        org.koin.core.context.DefaultContextExtKt.stopKoin();
        super.onTerminate();
    }

    /**
     * Handled by Coupled and by SilentCouple; both enter Prepared and set up the sampling and
     * upload regions.
     */
    public void prepare() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.Prepare);
    }

    @Override
    public void progressUpdate(String progress) {
    }

    /**
     * Sets the amount of unread messages.
     *
     * @param amountOfUnreadMessages amount of unread messages
     */
    public void setAmountOfUnreadMessages(int amountOfUnreadMessages) {
        StudyRepository studyRepository =
                DependencyInjectionKt.getFromDatabaseScope(StudyRepository.class);
        studyRepository.setAmountOfUnreadMessages(amountOfUnreadMessages);
    }

    /**
     * Tags crash reports with the participant. Example: studyId 7 and probandId 42 give the user
     * id "<instanceUrl>/7/probands/#42"; a null argument sets nothing.
     */
    public void setCrashInfo(RestClient.ProbandInfo probandInfo) {

        if (probandInfo != null) {
            FirebaseCrashlytics.getInstance().setUserId(probandInfo.instanceUrl + "/" + probandInfo.studyId + "/probands/#" + probandInfo.probandId);
            FirebaseCrashlytics.getInstance().setCustomKey("StudyId", probandInfo.studyId);
            FirebaseCrashlytics.getInstance().setCustomKey("ProbandId", probandInfo.probandId);
            if (probandInfo.instanceUrl != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("Instance", probandInfo.instanceUrl.toString());
            }
        }
    }

    public void setPlayServicesAvailable(Boolean playServicesAvailable) {
        SharedPreferences.Editor preference =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("play_services_available", playServicesAvailable);
        preference.commit();
    }

    /**
     * Persists the JSON, updates the cache, rebuilds the REST client and sets the crash keys. Gson
     * writes a null argument as the string "null", which getProbandInfo later reads back as null.
     */
    public void setProbandInfo(RestClient.ProbandInfo probandInfo) {
        SharedPreferences.Editor preference =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        String json = gson.toJson(probandInfo);
        preference.putString("proband_info", json);
        preference.commit();
        this.probandInfo = probandInfo;

        renewRestClient(probandInfo);
        setCrashInfo(probandInfo);
    }

    /**
     * Adjust additional flags of the window depending on the config
     *
     * @param window this window will adjust
     * @return returns the given window with some added or removed flags.
     */
    public Window setWindowFlags(final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (getInstance().config.ShowAboveLock) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        if (getInstance().config.KioskMode) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return window;
    }

    public void showToast(final CharSequence text, final int duration) {

        ToastUtilKt.showToast(this, text, duration);
    }

    /**
     * isShuttingDown is set before StopSampling so that samplingRunningExit keeps "isStarted". The
     * services are stopped again directly, because StopSampling does nothing outside Prepared. The
     * database scope is then reloaded.
     */
    public void shutDown() {
        Timber.log(Log.DEBUG, "Shutting down...");
        this.isShuttingDown = true;

        this.stateMachine.state.process(stateMachine, StateMachine.Event.StopSampling);
        stopService(new Intent(this, SamplingService.class));
        UploadService.stop(lanterenXS.getInstance());
        DependencyInjectionKt.reloadDatabaseScope();
    }

    /**
     * Only Prepared handles SilentSync; it moves to SilentCouple and keeps the last sampling state
     * for when Prepare comes.
     */
    public void silentCouple() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.SilentSync);
    }

    protected void silentCoupleInside() {
        Timber.log(Log.DEBUG, "silentCoupleEntry executed");
    }

    /**
     * An intent with a "REFRESH" extra starts a refresh run; otherwise the task couples to
     * coupleUrl. The task starts before this instance subscribes as listener. On
     * MalformedURLException it returns null and no listener is attached.
     */
    public CoupleTask startCoupleTask(Intent serviceIntent, String coupleUrl) {

        try {
            mCoupleTask = new CoupleTask(this);
            if (serviceIntent.hasExtra("REFRESH")) {
                mCoupleTask.setRefresh(serviceIntent.getBooleanExtra("REFRESH", true));
            } else {
                mCoupleTask.setCoupleURL(coupleUrl);
            }

            mCoupleTask.execute(0);

            mCoupleTask.addCoupledListener(this);

        } catch (MalformedURLException e) {
            Timber.log(Log.ERROR, "Malformed coupling URL: " + coupleUrl);
            return null;
        }

        return mCoupleTask;
    }

    /**
     * Must run before anything reads from Koin; onCreate calls it first.
     */
    public void startDI() {
        DependencyInjectionKt.start(this);
    }

    /**
     * Forwarded by Prepared to both regions; only SamplingStopped acts on it and moves to
     * CheckPermissions.
     */
    public void startSampling() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.StartSampling);
    }

    /**
     * Forwarded by Prepared to both regions; only UploadInitialized acts on it and moves to
     * UploadRunning.
     */
    public void startUpload() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.StartUpload);
    }

    /**
     * Forwarded by Prepared; only SamplingRunning acts on it and returns to SamplingStopped.
     */
    public void stopSampling() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.StopSampling);
    }

    /**
     * In Prepared it exits both regions and Prepared itself, then enters Coupled, which clears
     * "isPrepared" along the way.
     */
    public void sync() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.Sync);
    }

    /**
     * Coupled and Prepared handle Uncouple; Prepared first exits its regions, so a running
     * sampling service is stopped before uncoupledInside runs.
     */
    public void uncouple() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.Uncouple);
    }

    /**
     * Entered through UploadRunning.inside and starts the upload service.
     */
    protected void uploadInside() {
        Timber.log(Log.DEBUG, "uploadEntry executed");
        UploadService.start(lanterenXS.getInstance());

    }

    /**
     * Moves UploadRunning back to UploadInitialized, so the next StartUpload can start a new
     * upload.
     */
    public void uploaded() {
        this.stateMachine.state.process(stateMachine, StateMachine.Event.Uploaded);
    }

    /**
     * Persisted "isStarted", written when sampling starts and cleared when it stops, except during
     * a shutdown.
     */
    public Boolean wasSamplingRunning() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isStarted", false);
    }

    public synchronized PendingIntent getPendingIntent(Context context, Intent intent, int flags) {
        return getPendingIntent(context, intent, flags, false);
    }

    public synchronized PendingIntent getPendingIntentToBroadcast(Context context, Intent intent, int flags) {
        return getPendingIntentToBroadcast(context, intent, flags, false);
    }

    /**
     * Returns a pending intent to a service with a request code that is unique in this process
     *
     * @param context context
     * @param intent  the intent that should be packed into the pending intent
     * @param flags   the pending intent flags
     * @param isMutable whether the pending intent is mutable
     * @return pending intent
     */
    public synchronized PendingIntent getPendingIntent(Context context, Intent intent, int flags, boolean isMutable) {
        this.pendingIntentId++;
        return PendingIntentUtil.INSTANCE.getService(
                context, this.pendingIntentId, intent, flags, isMutable);
    }

    /**
     * Same request-code scheme as getPendingIntent, but builds a broadcast PendingIntent.
     */
    public synchronized PendingIntent getPendingIntentToBroadcast(Context context, Intent intent, int flags, boolean isMutable) {
        this.pendingIntentId++;
        return PendingIntentUtil.INSTANCE.getBroadcast(context, this.pendingIntentId, intent, flags, isMutable);
    }

    /**
     * Builds an explicit intent to fromClass, with a fresh request code and the given flags,
     * immutable.
     */
    public synchronized PendingIntent getPendingIntentToActivity(Context context, Class<?> fromClass, int flags) {
        this.pendingIntentId++;
        Intent i = new Intent(context, fromClass);
        return PendingIntentUtil.INSTANCE.getActivity(
                context, this.pendingIntentId, i, flags, false
        );
    }

    /**
     * Wraps the given intent with a fresh request code, FLAG_CANCEL_CURRENT and immutable.
     */
    public synchronized PendingIntent getPendingIntentToActivity(Context context, Intent intent) {
        this.pendingIntentId++;
        return PendingIntentUtil.INSTANCE.getActivity(
                context, this.pendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT, false);
    }

    public synchronized PendingIntent getPendingIntentToActivity(Context context, Intent intent, int flags) {
        this.pendingIntentId++;
        return PendingIntentUtil.INSTANCE.getActivity(
                context, this.pendingIntentId, intent, flags, false);
    }

    /**
     * Hierarchical machine with a top-level state and two parallel regions, sampling and upload,
     * that exist only under Prepared. Events always go to the top-level state, and Prepared passes
     * them on to the regions. Being an Observable, it notifies observers on every state entry.
     */
    public static class StateMachine extends Observable {
        /**
         * Innermost current sampling state. It keeps its value after Prepared is left, and
         * SilentCouple relies on that to resume the same sampling state.
         */
        State sampling;
        State upload;
        lanterenXS context;
        State state;

        StateMachine(final lanterenXS context) {
            this.context = context;
            this.state = State.ControlInitialized;
        }

        /**
         * For each state, from outermost to innermost: entry notifies observers, then the pointer
         * is set to the innermost state, then inside runs. Because the pointer already names the
         * innermost state before any inside runs, an inside that sends an event back
         * (CheckPermissions) is routed correctly. Example: (Sampling, SamplingStopped) gives
         * Sampling.entry, sampling=SamplingStopped, Sampling.inside, SamplingStopped.entry,
         * SamplingStopped.inside.
         */
        private void enterSampling(State... states) {
            for (State s : states) {
                s.entry(this);
                this.sampling = states[states.length - 1];
                s.inside(this);
            }
        }

        /**
         * Same order as enterSampling, applied to the top-level state.
         */
        private void enterState(State... states) {
            for (State s : states) {
                s.entry(this);
                this.state = states[states.length - 1];
                s.inside(this);
            }
        }

        /**
         * Same order as enterSampling, applied to the upload region.
         */
        private void enterUpload(State... states) {
            for (State s : states) {
                s.entry(this);
                this.upload = states[states.length - 1];
                s.inside(this);
            }
        }

        /**
         * Exits the states from the given state up its parents until the target state is exited.
         */
        private void exitAll(State from, State to) {
            while (true) {
                from.exit(this);

                if (from == to) {
                    break;
                } else {
                    from = from.parent;
                }
            }
        }


        /**
         * Internal states of the StateMachine
         */
        public enum State {
            /**
             * Start state; it accepts only the three init events.
             */
            ControlInitialized(null) {
                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case InitUncoupled:
                            exit(machine);
                            machine.enterState(State.Uncoupled);
                            break;
                        case InitCoupled:
                            exit(machine);
                            machine.enterState(State.Coupled);
                            break;
                        case InitPrepared:
                            exit(machine);
                            machine.enterState(State.Prepared);
                            // The sampling region always starts stopped here; bootComplete may
                            // start it straight after.
                            machine.enterSampling(State.Sampling, State.SamplingStopped);
                            machine.enterUpload(State.Upload, State.UploadInitialized);
                            break;
                        default:
                            Timber.log(
                                    Log.WARN, "Unexpected switch case in ControlInitialized: " + e.name());
                    }
                }
            },
            /**
             * Besides clearing the coupling data, entering this state also reports the device via
             * WebUtil.updateDevice.
             */
            Uncoupled(null) {
                void inside(StateMachine machine) {
                    machine.context.uncoupledInside();
                    WebUtil.updateDevice(lanterenXS.getInstance());
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case Couple:
                            exit(machine);
                            machine.enterState(State.Coupled);
                            break;
                        default:
                            Timber.log(
                                    Log.WARN,
                                    "Unexpected switch case in Uncoupled: "
                                            + e.name());
                    }
                }
            },
            /**
             * Entering this state only persists "isCoupled"; from here the machine waits for
             * Prepare or Uncouple.
             */
            Coupled(null) {
                void inside(StateMachine machine) {
                    machine.context.coupledInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case Prepare:
                            exit(machine);
                            machine.enterState(State.Prepared);
                            machine.enterSampling(State.Sampling, State.SamplingStopped);
                            machine.enterUpload(State.Upload, State.UploadInitialized);
                            break;
                        case Uncouple:
                            exit(machine);
                            machine.enterState(State.Uncoupled);
                            break;
                        default:
                            Timber.log(
                                    Log.WARN, "Unexpected switch case in Coupled: " + e.name());
                    }
                }
            },
            /**
             * Parent of both regions; all sampling and upload events pass through it.
             */
            Prepared(null) {
                void exit(StateMachine machine) {
                    machine.context.preparedExit();
                }

                void inside(StateMachine machine) {
                    machine.context.preparedInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case InitPrepared:
                            break;
                        case StartUpload:
                        case Uploaded:
                        case StartSampling:
                        case StopSampling:
                            // Each event goes to both regions; the region it doesn't belong to
                            // passes it to its root, which does nothing. Example: StartUpload
                            // moves upload to UploadRunning while SamplingStopped hands it to
                            // Sampling, which ignores it.
                            machine.upload.process(machine, e);
                            machine.sampling.process(machine, e);
                            break;
                        case Uncouple:
                            // Regions are exited innermost-first, so samplingRunningExit runs
                            // before preparedExit and before the new top state is entered.
                            machine.exitAll(machine.sampling, State.Sampling);
                            machine.exitAll(machine.upload, State.Upload);
                            exit(machine);
                            machine.enterState(State.Uncoupled);
                            break;
                        case Sync:
                            machine.exitAll(machine.sampling, State.Sampling);
                            machine.exitAll(machine.upload, State.Upload);
                            exit(machine);
                            machine.enterState(State.Coupled);
                            break;
                        case SilentSync:
                            machine.exitAll(machine.sampling, State.Sampling);
                            machine.exitAll(machine.upload, State.Upload);
                            exit(machine);
                            machine.enterState(State.SilentCouple);
                            break;
                        case PermissionsDenied:
                        // Permission results matter only to the sampling region.
                        case PermissionsGranted:
                            machine.sampling.process(machine, e);
                            break;
                        default:
                            Timber.log(
                                    Log.WARN, "Unexpected switch case in Prepared: " + e.name());
                    }
                }
            },
            /**
             * Root of the sampling region; it silently absorbs every event its child states do not
             * handle.
             */
            Sampling(Prepared) {
                void process(StateMachine machine, Event e) {
                }
            },
            /**
             * Waits for StartSampling and passes every other event up to Sampling.
             */
            SamplingStopped(Sampling) {
                void inside(StateMachine machine) {
                    machine.context.samplingStoppedInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case StartSampling:
                            exit(machine);
                            machine.enterSampling(State.CheckPermissions);
                            break;
                        default:
                            parent.process(machine, e);
                    }
                }
            },
            /**
             * Short-lived: its inside sends the result event itself, so the region normally leaves
             * this state before enterSampling returns.
             */
            CheckPermissions(Sampling) {
                void inside(StateMachine machine) {
                    machine.context.checkPermissionsInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case PermissionsDenied:
                            exit(machine);
                            machine.enterSampling(State.SamplingStopped);
                            break;
                        case PermissionsGranted:
                            exit(machine);
                            machine.enterSampling(State.SamplingRunning);
                            break;
                        default:
                            parent.process(machine, e);
                    }
                }
            },
            /**
             * Entering runs generateWarnings and then samplingRunningInside; leaving runs
             * samplingRunningExit.
             */
            SamplingRunning(Sampling) {
                void exit(StateMachine machine) {
                    machine.context.samplingRunningExit();
                }
                void inside(StateMachine machine) {
                    machine.context.generateWarnings();
                    machine.context.samplingRunningInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case StopSampling:
                            exit(machine);
                            machine.enterSampling(State.SamplingStopped);
                            break;
                        default:
                            parent.process(machine, e);
                    }
                }
            },
            /**
             * Root of the upload region; it silently absorbs events its child states do not
             * handle.
             */
            Upload(Prepared) {
                void process(StateMachine machine, Event e) {
                }
            },
            /**
             * Idle upload state; it moves to UploadRunning on StartUpload.
             */
            UploadInitialized(Upload) {
                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case StartUpload:
                            exit(machine);
                            machine.enterUpload(State.UploadRunning);
                            break;
                        default:
                            parent.process(machine, e);
                    }
                }
            },
            /**
             * Upload in progress; it waits for Uploaded and passes other events up to Upload.
             */
            UploadRunning(Upload) {
                void inside(StateMachine machine) {
                    machine.context.uploadInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case Uploaded:
                            exit(machine);
                            machine.enterUpload(State.UploadInitialized);
                            break;
                        default:
                            parent.process(machine, e);
                    }
                }
            },
            /**
             * Only Prepared's SilentSync leads here, so machine.sampling is always set. On Prepare
             * the upload region starts fresh and sampling is re-entered at the state it was in
             * before; a run that was going therefore starts again, with a new run id.
             */
            SilentCouple(null) {
                void inside(StateMachine machine) {
                    machine.context.silentCoupleInside();
                }

                void process(StateMachine machine, Event e) {
                    switch (e) {
                        case Prepare:
                            exit(machine);
                            machine.enterState(State.Prepared);
                            machine.enterUpload(State.Upload,
                                    State.UploadInitialized);
                            machine.enterSampling(State.Sampling,
                                    machine.sampling);
                            break;
                        default:
                            Timber.log(
                                    Log.WARN,
                                    "Unexpected switch case in SilentCouple: "
                                            + e.name());
                    }
                }
            };
            /**
             * Enclosing state, used by exitAll and by the default branches that pass unhandled
             * events up; null for top-level states.
             */
            State parent;

            State(State parent) {
                this.parent = parent;
            }

            /**
             * Observable only notifies after setChanged. One InitPrepared therefore fires five
             * notifications: Prepared, Sampling, SamplingStopped, Upload, UploadInitialized.
             */
            void entry(StateMachine machine) {
                machine.setChanged();
                machine.notifyObservers();
            }

            /**
             * Does nothing by default; Prepared and SamplingRunning override it to clear their
             * persisted flags.
             */
            void exit(StateMachine machine) {
            }

            /**
             * Does nothing by default; states override it to run their work after the state
             * pointer has been updated.
             */
            void inside(StateMachine machine) {
            }

            /**
             * Every state must decide what to do with each event, either acting on it, passing it
             * to its parent or logging it.
             */
            abstract void process(StateMachine machine, Event e);
        }

        /**
         * Events that can be sent to the StateMachine.
         */
        enum Event {
            InitUncoupled,
            InitCoupled,
            InitPrepared,
            Couple,
            StartSampling,
            StopSampling,
            SilentSync,
            StartUpload,
            Uploaded,
            Prepare,
            Sync,
            Uncouple,
            /**
             * PermissionsGranted and PermissionsDenied are sent only by checkPermissionsInside
             * during a sampling start.
             */
            PermissionsGranted,
            PermissionsDenied
        }
    }
}
