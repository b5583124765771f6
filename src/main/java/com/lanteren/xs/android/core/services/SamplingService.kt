/*
 * Runs the sampling study as a foreground service. onCreate posts an ongoing notification, binds
 * PermissionService on API 23 and up, stops itself when the application reports that sampling is
 * not running, and creates a partial wake lock shared by all instances. onStartCommand acts only
 * on intents with extras. A start command builds a FlowManager and starts it on a new thread that
 * holds the wake lock. An intent with a destination and an ID is passed to the FlowManager on a
 * worker thread, but only when the ID equals the application's. onDestroy stops the FlowManager,
 * closes Unisens logging when configured, and stops FormEntryService.
 */
package com.lanteren.xs.android.core.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.HomeScreenActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.FlowManager
import com.lanteren.xs.android.core.services.formentry.FormEntryService
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import timber.log.Timber

class SamplingService : Service() {

    /**
     * Stays null until prepareStudy succeeds. A start command acts only while it is null, so
     * repeated starts are ignored. After a failed init it stays null, so a later start can try
     * again.
     */
    private var flowManager: FlowManager? = null
    /**
     * Both callbacks only log. The binding itself keeps PermissionService created and running for
     * as long as this service is bound.
     */
    private val permissionServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Timber.e("PermissionService connected")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Timber.e("PermissionService disconnected")
        }
    }

    /**
     * Returns null, so clients can only start this service and cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        Timber.d("Sampling Service created")
        super.onCreate()

        // Runs before any early return, so the foreground notification is posted on every
        // creation, even when stopSelf follows at once.
        runInForeground()

        if (AndroidVersionUtil.isEqualOrHigher(23)) {
            // Uses the same version check as the unbind in onDestroy, so bind and unbind stay
            // paired.
            bindService(Intent(this, PermissionService::class.java), permissionServiceConnection, BIND_AUTO_CREATE)
        }

        // The early return skips creating the wake lock. If it is still null from earlier, it
        // stays null.
        if (!lanterenXS.getInstance().isSamplingRunning()) {
            Timber.log(Log.WARN, "SamplingService started but is not in the correct state. Probably from an old intent")
            stopSelf()
            return
        }

        // The lock lives in the companion object, so it is created once per process and reused by
        // later instances.
        if (mWakeLock == null) {
            val pm = ContextCompat.getSystemService(this, PowerManager::class.java)!!
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY)
        }
    }

    @SuppressLint("ForegroundServiceType")
    private fun runInForeground() {
        val notificationIntent = Intent(this, HomeScreenActivity::class.java)
        // FLAG_UPDATE_CURRENT updates the extras of an existing pending intent that has the same
        // request code, instead of creating a second one.
        val pendingIntent = PendingIntentUtil.getActivity(this, 98579, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(applicationContext, getString(R.string.notification_channel_service))
            .setContentTitle(getText(R.string.notification_title))
            .setContentText(getText(R.string.notification_message))
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_xs_notification)
            .setGroup(getString(R.string.notification_group_main))

        // Notification id 1 is posted with the health foreground service type.
        ServiceCompat.startForeground(this, 1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
    }

    override fun onDestroy() {
        Timber.d("Destroyed Sampling Service")

        if (AndroidVersionUtil.isEqualOrHigher(23)) {
            unbindService(permissionServiceConnection)
        }
        // The FlowManager is null when no start command ever succeeded.
        flowManager?.stop()

        if (lanterenXS.getInstance().config.UnisensLogging) {
            UnisensLogger.close()
        }

        stopService(Intent(this, FormEntryService::class.java))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents without extras, including a null intent on a sticky restart, skip all handling.
        if ((intent == null) || (intent.extras == null)) {
            return super.onStartCommand(intent, flags, startId)
        }

        val extras = intent.extras!!

        if (!lanterenXS.getInstance().isSamplingRunning()) {
            Timber.log(Log.WARN, "SamplingService got a command but is not in the correct state. Probably from an old intent")
            // Dumps every extra of the rejected intent to help trace where it came from.
            for (key in extras.keySet()) {
                Timber.log(Log.WARN, key + "[" + extras.get(key) + "]")
            }
            return super.onStartCommand(intent, flags, startId)
        }

        if (extras.containsKey(COMMAND)) {
            // prepareStudy runs on the thread that calls onStartCommand. Only starting the study
            // runs on the new thread.
            if (COMMAND_START == extras.getString(COMMAND) && flowManager == null) {
                prepareStudy()
                val t: Thread = object : Thread() {
                    override fun run() {
                        mWakeLock!!.acquire()
                        try {
                            // Gives the thread a Looper so that Handlers can be created during
                            // runStudy. loop() is never called here.
                            Looper.prepare()
                            runStudy()
                        } catch (e: Exception) {
                            Timber.log(Log.ERROR, e)
                        }
                        // This line is reached after a normal run or a caught Exception, so the
                        // acquire above is matched by a release.
                        mWakeLock!!.release()
                    }
                }
                t.start()
            }
        } else if (extras.containsKey(DESTINATION) && extras.containsKey(ID)) {
            // The initializer still reads the companion "id" key. The local value shadows that
            // constant only from the next line on.
            val ID = extras.getString(ID)
            if (lanterenXS.getInstance().getID() != ID) {
                // The destination is read as an Int extra, both here and below.
                Timber.log(Log.WARN, "Intent to destination: " + extras.getInt(DESTINATION) +
                    ", Expected AppID: " + lanterenXS.getInstance().getID() +
                    " but received " + ID)
            } else {
                // Each such intent gets its own thread, so deliveries have no guaranteed order.
                BroadcastToFlowManager(intent, extras.getInt(DESTINATION)).start()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Copying the field into a local allows the smart cast. LockServiceV21 starts only after the
     * FlowManager has started and only when LockApps is set.
     */
    private fun runStudy() {
        val flowManager = this.flowManager
        if (flowManager != null) {
            flowManager.start()

            if (lanterenXS.getInstance().config.LockApps) {
                startService(Intent(this, LockServiceV21::class.java))
            }
        }
    }

    /**
     * Catches Throwable, so a failed init leaves flowManager null and the error goes to the
     * application's handleException.
     */
    private fun prepareStudy() {
        try {
            val manager = FlowManager(this, lanterenXS.getInstance().dbHelper)
            manager.init()
            flowManager = manager
        } catch (e: Throwable) {
            Timber.e(e, "FlowManager could not be initialized")
            lanterenXS.getInstance().handleException(e)
        }
    }

    /**
     * The intent is delivered only when both a FlowManager and the wake lock exist. Otherwise it
     * is dropped without a log entry.
     */
    inner class BroadcastToFlowManager(private val intent: Intent, private val destination: Int) : Thread() {

        override fun run() {
            if (flowManager == null) {
                return
            }
            if (mWakeLock != null) {
                mWakeLock!!.acquire()
                try {
                    flowManager!!.broadcastIntent(intent, destination)
                } catch (e: Exception) {
                    Timber.log(Log.ERROR, e)
                }
                mWakeLock!!.release()
            }
        }
    }

    companion object {

        private const val WAKELOCK_KEY = "lanterenXS:XS_SAMPLING"

        /**
         * Shared by the start thread and every broadcast thread. Wake locks count references by
         * default, so overlapping acquire and release pairs do not cancel each other.
         */
        private var mWakeLock: PowerManager.WakeLock? = null
        /**
         * Intent extra keys. DESTINATION holds an Int, while ID and COMMAND hold Strings.
         */
        const val DESTINATION = "destination"
        const val ID = "id"
        const val COMMAND = "command"
        const val COMMAND_START = "start"
    }
}
