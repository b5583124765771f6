/*
 * Logs, while the source state is true, the gap between the device clock and NTP time into an
 * INT32 "NtpOffset" log. Two elapsed wakeup alarms re-arm themselves to drive it. Both alarms send
 * an intent back to this node, and onBroadcastReceived tells them apart by the ACTION extra. The
 * offset alarm logs when NtpTime is initialized and otherwise starts a sync, while the update
 * alarm re-arms and starts a new sync that replaces the previous sync subscription. init must run
 * before any source state change or broadcast, because it creates the alarm manager, pending
 * intents and log entry that the lateinit reads need.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.CalendarUtil
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry

import timber.log.Timber

import ntp.NtpTime

import io.reactivex.rxjava3.disposables.Disposable


@FlowNodeAnnotation(
    name = "Log NTP Offset",
    visibility = Level.DEVELOPER,
    category = "Logging",
    description = "This logs the offset between smartphone time and ntp time which is provided by a ntp server.",
    weight = "1110",
    androidPermissions = [Manifest.permission.INTERNET]
)
open class LogOffsetToNtp : LogCondition(), BroadcastReceivedListener {

    /**
     * The log frequency for the offset in seconds
     */
    @FlowNodePropertyAnnotation(
        defaultValue = "60",
        name = "Log Interval (in s)",
        description = "Log interval",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    /**
     * Passed unchanged to setElapsedWakeupAlarm each time the offset alarm re-arms.
     */
    var logFrequency: Int? = 60

    /**
     * The update frequency for the Ntp-Time in seconds
     */
    @FlowNodePropertyAnnotation(
        defaultValue = "60",
        name = "NTP Update Interval (in s)",
        description = "Update interval of NTP. Set's the frequency how often the ntp should be asked for the actual time.",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var updateFrequency: Int? = 60

    private lateinit var alarmManager: AlarmManager

    private lateinit var offsetPendingIntent: PendingIntent
    /**
     * Both alarm actions check this flag, so an alarm that fires after stopLogging does nothing
     * and neither chain re-arms.
     */
    private var loggingStarted = false
    private lateinit var updateNtpPendingIntent: PendingIntent

    /**
     * Starts as an empty disposable so that updateNtpTime can always dispose it before its first
     * sync.
     */
    private var syncDisposable: Disposable = Disposable.empty()

    private var offsetLog: UnisensValuesEntry? = null
    private val descriptors = arrayOf("Offset")
    /**
     * Extra key plus the two values that mark which alarm an incoming intent belongs to.
     */
    private val ACTION = "ACTION"
    private val ACTION_OFFSET = "OFFSET"
    private val ACTION_NTP_UPDATE = "NTP_UPDATE"

    override fun init() {
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Requires a non-null node id. Both intents target this same node and differ only in the
        // ACTION extra.
        val offsetIntent = lanterenXS.getInstance().getIntentToFlowNode(context, id!!)
        offsetIntent.putExtra(ACTION, ACTION_OFFSET)

        val updateNtpIntent = lanterenXS.getInstance().getIntentToFlowNode(context, id!!)
        updateNtpIntent.putExtra(ACTION, ACTION_NTP_UPDATE)

        offsetPendingIntent = lanterenXS.getInstance().getPendingIntent(context, offsetIntent)
        updateNtpPendingIntent = lanterenXS.getInstance().getPendingIntent(context, updateNtpIntent)

        offsetLog = UnisensLogger.getValueLog("NtpOffset", descriptors, UnisensDataType.INT32, 1.0)

        // The first init initializes NtpTime, and any later init only starts a new sync. The
        // results of this init-time sync are written through Timber.e.
        if (NtpTime.isInitialized().not()) {
            NtpTime.initialize(lanterenXS.getInstance())
        } else {
            NtpTime.sync()
        }

        syncDisposable = NtpTime.observeSync()
            .subscribe { Timber.e(it.toString()) }
    }

    /**
     * Intents are dropped when the source state is false or when the ACTION extra is missing, and
     * unknown ACTION values fall through the when.
     */
    override fun onBroadcastReceived(intent: Intent?, sourceStateIsTrue: Boolean) {
        if (sourceStateIsTrue){
            intent?.takeIf { it.hasExtra(ACTION) }?.apply {
                when (getStringExtra(ACTION)) {
                    ACTION_OFFSET -> {
                        if (loggingStarted) {
                            setNextAlarmAndLogIfInitialized()
                        }
                    }
                    ACTION_NTP_UPDATE -> {
                        if (loggingStarted) {
                            setNextAlarmAndUpdateNtp()
                        }
                    }
                }
            }
        }
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            startLogging()
            startNtpUpdate()
        } else {
            stopLogging()
            stopNtpUpdate()
        }
    }

    private fun startLogging() {
        loggingStarted = true
        setNextAlarmAndLogIfInitialized()
    }

    private fun startNtpUpdate() {
        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, updateNtpPendingIntent, updateFrequency!!.toLong())
    }

    private fun stopLogging() {
        loggingStarted = false
        alarmManager.cancel(offsetPendingIntent)
        alarmManager.cancel(updateNtpPendingIntent)
    }

    private fun stopNtpUpdate() {
        alarmManager.cancel(updateNtpPendingIntent)
    }

    /**
     * The next alarm is armed before either branch runs, so the chain keeps going whether this
     * tick logs or only starts a sync.
     */
    internal open fun setNextAlarmAndLogIfInitialized() {
        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, offsetPendingIntent, logFrequency!!.toLong())
        if (NtpTime.isInitialized()) {
            logCurrentOffset()
        } else {
            updateNtpTime()
        }
    }

    internal open fun setNextAlarmAndUpdateNtp() {
        startNtpUpdate()
        updateNtpTime()
    }

    private fun logCurrentOffset() {
        // For example, a device time of 1000500 ms against an NTP time of 1000000 ms logs 500, and
        // a positive value means the device clock is ahead.
        val offset = CalendarUtil.getCurrentTimeInMillis() - NtpTime.now()!!
        offsetLog?.let { UnisensLogger.appendValue(it, offset.toInt()) }
    }

    private fun updateNtpTime() {
        // The previous sync subscription is disposed first, so at most one sync result handler
        // stays live.
        syncDisposable.dispose()
        syncDisposable =
            NtpTime.sync()
                .subscribe {
                    Timber.e(it.toString())
                }
    }

    /**
     * Cancels both alarms and any running sync so that no alarm comes back to this node after
     * teardown.
     */
    override fun destroy() {
        super.destroy()
        syncDisposable.dispose()
        alarmManager.cancel(offsetPendingIntent)
        alarmManager.cancel(updateNtpPendingIntent)
    }
}
