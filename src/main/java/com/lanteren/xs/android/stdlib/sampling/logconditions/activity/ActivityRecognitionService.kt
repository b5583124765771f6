/*
 * Runs a foreground service that shares one Play Services activity-recognition subscription among
 * callbacks registered through its local binder. Adding or removing a receiver recomputes the
 * request interval from the shortest receiver interval. It then schedules a wakeup alarm whose
 * pending intent comes back into onStartCommand as a start or stop command. A start command
 * requests updates at the current interval, and each result arrives through a third pending intent
 * as a received command and is handed to every registered callback. A stop command ends the
 * updates and the service once no receivers remain, and destroying the service cancels the updates
 * and all three alarms.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.activity

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.ActivityRecognitionResult
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil

import timber.log.Timber

/**
 * Service for recognizing physical activity using the Google Play Services Activity Recognition API.
 * It manages activity recognition updates and allows receivers to be added or removed dynamically.
 */
@SuppressLint("MissingPermission")
class ActivityRecognitionService : Service() {

    /**
     * Intent actions that onStartCommand dispatches on; each pending intent below carries exactly
     * one of them.
     */
    companion object {
        const val COMMAND_RECEIVED = "COMMAND_RECEIVED"
        const val COMMAND_START = "COMMAND_START"
        const val COMMAND_STOP = "COMMAND_STOP"
    }

    /**
     * Request interval in milliseconds; the initial 60000 equals the empty-list fallback of
     * updateLogInterval, so a start before any recompute uses the same value.
     */
    private var logInterval = 60000

    /**
     * The non-null assertion throws if the platform returns no AlarmManager.
     */
    private val alarmManager by lazy {
        ContextCompat.getSystemService(applicationContext, AlarmManager::class.java)!!
    }

    private val activityRecognitionClient: ActivityRecognitionClient by lazy {
        ActivityRecognition.getClient(application)
    }

    private val binder = LocalActivityRecognitionBinder()
    private val receiverList = ArrayList<ActivityRecognitionReceiver>()

    /**
     * Created lazily because baseContext is only usable once the service is attached; keeping one
     * instance lets onDestroy cancel the same alarm that was scheduled.
     */
    private val startPendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(
            baseContext,
            Intent(
                baseContext,
                ActivityRecognitionService::class.java
            ).setAction(COMMAND_START)
        )
    }

    /**
     * Target where Play Services delivers recognition results; it re-enters this service with
     * COMMAND_RECEIVED and is also the handle used to remove the updates.
     */
    private val updatePendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(
            baseContext,
            Intent(baseContext, ActivityRecognitionService::class.java).setAction(
                COMMAND_RECEIVED
            ),
            PendingIntent.FLAG_UPDATE_CURRENT,
            true
        )
    }

    private val stopPendingIntent by lazy {
        lanterenXS.getInstance().getPendingIntent(
            baseContext,
            Intent(baseContext, ActivityRecognitionService::class.java).setAction(
                COMMAND_STOP
            )
        )
    }

    /**
     * Updates the log interval based on the current receivers.
     */
    private fun updateLogInterval() {
        // The shortest interval among the registered receivers counts; with no receivers it falls
        // back to 60. Seconds become milliseconds, e.g. 30 gives 30000 ms.
        logInterval = (receiverList.map { it.logInterval }.minOrNull() ?: 60) * 1000
    }

    /**
     * Starts the service in the foreground with a notification.
     */
    @SuppressLint("ForegroundServiceType")
    private fun runInForeground() {
        // Tapping the notification opens HomeScreenActivity.
        val contentIntent = PendingIntentUtil.getActivity(
            this,
            0,
            Intent(this, HomeScreenActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification =
            NotificationCompat.Builder(
                applicationContext,
                getString(R.string.notification_channel_service)
            ).setContentTitle(
                getText(R.string.activity_recognition_notification_title)
            ).setContentText(
                getText(R.string.activity_recognition_notification_content)
            ).setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.outline_directions_run_white_24).setGroup(
                    getString(R.string.notification_group_service)
                ).build()

        ServiceCompat.startForeground(
            this, 4, notification, 256
        )
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Entering the foreground on creation, before any command is handled, keeps the
        // notification shown for the whole lifetime of the service.
        runInForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        // The alarms are cancelled too, so a start or stop still pending cannot launch the service
        // again after it is destroyed.
        activityRecognitionClient.removeActivityUpdates(updatePendingIntent)
        alarmManager.cancel(updatePendingIntent)
        alarmManager.cancel(stopPendingIntent)
        alarmManager.cancel(startPendingIntent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or one without an action is ignored and falls through to the default
        // return.
        if (intent != null && intent.action != null) {
            when (intent.action) {
                COMMAND_START -> {
                    activityRecognitionClient.requestActivityUpdates(
                        logInterval.toLong(),
                        updatePendingIntent
                    ).addOnFailureListener { Timber.e(it) }
                }

                COMMAND_STOP -> {
                    // Only an empty list stops the service; otherwise updates are requested again
                    // so the interval recomputed on removal takes effect, e.g. removing a 10 s
                    // receiver next to a 30 s one moves the request from 10000 to 30000 ms.
                    if (receiverList.isEmpty()) {
                        activityRecognitionClient.removeActivityUpdates(updatePendingIntent)
                        stopSelf()
                    } else {
                        activityRecognitionClient.requestActivityUpdates(
                            logInterval.toLong(),
                            updatePendingIntent
                        )
                    }
                }

                COMMAND_RECEIVED -> {
                    if (ActivityRecognitionResult.hasResult(intent)) {
                        // The non-null assertion relies on the hasResult check above.
                        val result = ActivityRecognitionResult.extractResult(intent)!!
                        // Every registered callback gets the same result object, in registration
                        // order.
                        for (receiver in receiverList) {
                            receiver.callback.invoke(result)
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Binder class for local service communication.
     */
    inner class LocalActivityRecognitionBinder : Binder(), IActivityRecognitionBinder {

        override fun addActivityRecognitionReceiver(activityRecognitionReceiver: ActivityRecognitionReceiver) {
            // The list permits duplicates, so adding the same receiver twice makes its callback
            // run twice per result.
            receiverList.add(activityRecognitionReceiver)
            updateLogInterval()
            // Updates are not requested here directly but through an alarm that sends
            // COMMAND_START back to onStartCommand.
            AlarmManagerUtil.setElapsedWakeupAlarm(
                alarmManager,
                startPendingIntent,
                5
            )
        }

        override fun removeActivityRecognitionReceiver(activityRecognitionReceiver: ActivityRecognitionReceiver) {
            // Only the first element equal by id, interval and callback is removed, so a duplicate
            // stays registered.
            receiverList.remove(activityRecognitionReceiver)
            updateLogInterval()
            AlarmManagerUtil.setElapsedWakeupAlarm(
                alarmManager,
                stopPendingIntent,
                5
            )
        }
    }
}
