/*
 * Tells the user about revoked permissions, third-party app errors and disabled location through
 * two notifications. Binding subscribes the service to EventBus warning events, starts a
 * five-minute alarm and re-posts notifications for warnings already stored; unbinding unsubscribes
 * and cancels the alarm. Each alarm starts the service with the recheck command, and
 * onStartCommand then compares the current state with the flag kept in shared preferences,
 * broadcasts any change and sets the next alarm. Warning events can also start a recheck or toggle
 * the location notification.
 */
package com.lanteren.xs.android.core.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentRevokedPermissionsActivity
import com.lanteren.xs.android.core.receiver.WarningsUpdatedEvent
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

import kotlinx.serialization.json.Json

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.koin.android.ext.android.inject

import java.util.concurrent.TimeUnit

class PermissionService : Service() {

    /**
     * Resolved on first use; the !! throws if the system returns no NotificationManager.
     */
    private val notificationManager: NotificationManager by lazy {
        ContextCompat.getSystemService(this, NotificationManager::class.java)!!
    }

    private val eventBus: EventBus by lazy { EventBus.getDefault() }

    private val alarmManager: AlarmManager by lazy {
        ContextCompat.getSystemService(this, AlarmManager::class.java)!!
    }

    private val permissionUtil: PermissionUtil by inject()

    /**
     * Built once and reused, so the alarm set by schedulePeriodicPermissionAlarm is the same one
     * onUnbind cancels; its intent starts this service with the recheck command that
     * onStartCommand looks for.
     */
    private val periodicPendingIntent: PendingIntent by lazy {
        val receiver = Intent(this, PermissionService::class.java)
        lanterenXS.getInstance().getPendingIntent(
            this,
            receiver.putExtra(COMMAND, COMMAND_PERMISSIONS)
        )
    }

    /**
     * Recomputes whether all stored permissions are held and no third-party app errors are
     * recorded, then brings the stored flag, the broadcast and the notification in line with the
     * result.
     */
    private fun checkIfPermissionsHaveChanged() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to true, so when nothing is stored yet, only a missing permission or an app
        // error counts as a change.
        val p = sp.getBoolean("KEY_PERMISSIONS_GRANTED", true)

        // Permissions are stored as a single string joined with semicolons.
        val perms = sp.getString("permissions", "")!!
            .split(";")
            .toTypedArray()
        // A missing key reads as "[]", which decodes to an empty list, meaning no app errors;
        // decoding throws if the stored text is not a JSON list of this type.
        val triedApps = sp.getString("KEY_THIRD_PARTY_APPS_ERROR", "[]")

        val triedAppsErrors = Json.decodeFromString<List<ThirdPartyDescription<ThirdPartyInitialData>>>(
            triedApps!!
        )

        // Both conditions must hold; for example, all permissions held but one recorded app error
        // gives false.
        val newState = permissionUtil.hasPermissions(perms, this) && triedAppsErrors.isEmpty()

        // The broadcast and the stored flag change only on a transition, so repeated checks with
        // the same outcome send nothing; setPackage limits the broadcast to this app.
        if (p != newState) {
            sendBroadcast(
                Intent("com.lanteren.xs.android.PERMISSIONS_CHANGED")
                    .setPackage(applicationContext.packageName)
            )
            // Storing the new value makes the next check compare against it.
            val edit = sp.edit()
            edit.putBoolean("KEY_PERMISSIONS_GRANTED", newState)
            edit.apply()
        }
        // Runs on every check, so a missing grant re-posts the notification under the same ID each
        // time, and a granted state cancels it.
        updatePermissionNotification(perms, triedApps, newState)
    }

    /**
     * Converts the interval to seconds, so 5 minutes becomes 300; onStartCommand calls this after
     * each check, which keeps the checks repeating.
     */
    private fun schedulePeriodicPermissionAlarm() {
        AlarmManagerUtil.setElapsedWakeupAlarm(
            alarmManager,
            periodicPendingIntent,
            TimeUnit.MINUTES.toSeconds(PERIODIC_INTERVAL.toLong())
        )
    }

    /**
     * Shows or cancels the location notification; tapping it opens the system location settings.
     */
    private fun updateLocationPermission(isDeactivated: Boolean) {
        val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        val pendingIntent = lanterenXS.getInstance().getPendingIntentToActivity(
            applicationContext,
            locationSettingsIntent
        )
        val title = getString(R.string.log_location_deactivated_title)
        val description = getString(R.string.log_location_deactivated_description)

        updateNotification(
            isDeactivated,
            title,
            description,
            pendingIntent!!,
            LOCATION_NOTIFICATION_ID
        )
    }

    /**
     * Posts or cancels under notificationId; posting under an ID already on screen replaces that
     * notification.
     */
    private fun updateNotification(
        showNotification: Boolean,
        title: String,
        description: String,
        contentPendingIntent: PendingIntent,
        notificationId: Int
    ) {
        if (showNotification) {
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Off/on durations in milliseconds: no delay, then three 300 ms vibrations separated
            // by 200 ms pauses.
            val vibrate = longArrayOf(0, 300, 200, 300, 200, 300, 200)
            val builder = NotificationCompat
                .Builder(applicationContext, applicationContext.getString(R.string.notification_channel_message))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentPendingIntent)
                .setGroup(getString(R.string.notification_group_permission))
                .apply {
                    // From Android O on, sound, vibration and lights come from the notification
                    // channel, so they are set here only on older versions; the light is opaque
                    // green, 200 ms on and 300 ms off.
                    if (AndroidVersionUtil.isLower(Build.VERSION_CODES.O)) {
                        setSound(notificationSound, AudioManager.STREAM_NOTIFICATION)
                            .setVibrate(vibrate)
                            .setLights(Color.argb(255, 0, 255, 0), 200, 300)
                    }
                }
            notificationManager.notify(notificationId, builder.build())
        } else {
            notificationManager.cancel(notificationId)
        }
    }

    /**
     * Shown only when not granted; tapping opens the revoked-permissions screen with the
     * permission list and the raw JSON error text as extras.
     */
    private fun updatePermissionNotification(
        perms: Array<String>,
        triedAppsError: String?,
        isGranted: Boolean
    ) {
        val informPermissionIntent = Intent(baseContext, InformedConsentRevokedPermissionsActivity::class.java)
            .putExtra("permissions", perms)
            .putExtra("KEY_THIRD_PARTY_APPS_ERROR", triedAppsError)

        val contentPendingIntent = lanterenXS.getInstance().getPendingIntentToActivity(
            applicationContext,
            informPermissionIntent
        )

        val title = getString(R.string.permission_revoken_title)
        val description = getString(R.string.permission_revoken_desc)

        updateNotification(
            !isGranted,
            title,
            description,
            contentPendingIntent!!,
            PERMISSION_NOTIFICATION_ID
        )
    }

    /**
     * Subscribes to warning events, starts the periodic alarm and restores notifications for
     * warnings already stored; returning null offers no binder interface to clients.
     */
    override fun onBind(intent: Intent?): IBinder? {
        eventBus.register(this)
        schedulePeriodicPermissionAlarm()
        val db: StudyWarningRepository = StudyWarningRepository()
        val permissionsRevoken =
            db.getStudyWarningForType(StudyWarning.WarningType.PERMISSION_REVOKEN)
        // A stored permission warning forces the notification on without a recheck, using the
        // stored permissions and app errors.
        if (permissionsRevoken != null) {
            val sp = PreferenceManager.getDefaultSharedPreferences(this)
            val perms = sp.getString("permissions", "")!!
                .split(";")
                .toTypedArray()
            val triedApps = sp.getString("KEY_THIRD_PARTY_APPS_ERROR", "[]")!!
            updatePermissionNotification(perms, triedApps, false)
        }
        val locationDeactivated =
            db.getStudyWarningForType(StudyWarning.WarningType.LOCATION_DISABLED)
        if (locationDeactivated != null) {
            updateLocationPermission(true)
        }

        return null
    }

    /**
     * EventBus calls this only while registered, between onBind and onUnbind. Bluetooth warnings
     * start a full recheck, location warnings show or hide their notification, and a deactivated
     * permission warning only cancels its notification, leaving the showing to the recheck.
     */
    @Subscribe
    fun onEvent(event: WarningsUpdatedEvent) {
        when (event.warning.warningType) {
            StudyWarning.WarningType.BLUETOOTH_DEACTIVATED -> checkIfPermissionsHaveChanged()
            StudyWarning.WarningType.LOCATION_DISABLED -> updateLocationPermission(event.changedIsActive)
            StudyWarning.WarningType.PERMISSION_REVOKEN -> if (!event.changedIsActive) {
                notificationManager.cancel(PERMISSION_NOTIFICATION_ID)
            }
            else -> {}
        }
    }

    /**
     * Rechecks the permissions and reschedules the periodic check when started with
     * [COMMAND_PERMISSIONS].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one without the extra skips both the check and the reschedule, so no
        // new alarm is set from here.
        if (intent?.hasExtra(COMMAND) == true) {
            if (COMMAND_PERMISSIONS == intent.getStringExtra(COMMAND)) {
                checkIfPermissionsHaveChanged()
                // Scheduling after the check places the next run PERIODIC_INTERVAL minutes later.
                schedulePeriodicPermissionAlarm()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Reverses onBind: stops event delivery and cancels the pending alarm, ending the periodic
        // checks.
        eventBus.unregister(this)
        alarmManager.cancel(periodicPendingIntent)
        return super.onUnbind(intent)
    }

    companion object {
        /** Interval of permission check for third party apps IN MINUTES. */
        val PERIODIC_INTERVAL = 5

        /**
         * Distinct IDs let both notifications show at once and be cancelled separately.
         */
        private const val LOCATION_NOTIFICATION_ID = 89
        private const val PERMISSION_NOTIFICATION_ID = 90

        private const val COMMAND = "COMMAND"
        private const val COMMAND_PERMISSIONS = "COMMAND_RECHECK_PERMISSIONS"
    }
}
