/*
 * Writes a device-running flag to a value log when the source becomes active and on each later
 * broadcast while it stays active. Each write also schedules another wakeup alarm through
 * AlarmManagerUtil with the value 60. A receiver for the shutdown broadcast switches the flag to 0
 * and logs it. When the source turns false, that receiver is unregistered and the pending alarm is
 * cancelled. init must run first, because it creates the log, filter, receiver and alarm manager.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry

@FlowNodeAnnotation(category = "Logging", description = "This logs device running to a unisens log once per minute.", name = "Log Device Running", visibility = Level.ALPHA, weight = "30")
open class LogDeviceRunning : LogCondition(), BroadcastReceivedListener {

    private var log: UnisensValuesEntry? = null
    private var theFilter: IntentFilter? = null
    private var yourReceiver: BroadcastReceiver? = null
    private var deviceRunning = DEVICE_RUNNING
    private var alarmManager: AlarmManager? = null
    // One PendingIntent for the node's alarms, kept for a restart.
    private val alarmIntent by lazy { pendingIntent }

    override fun init() {
        log = UnisensLogger.getValueLog("DeviceRunning", arrayOf("DeviceRunning"), UnisensDataType.INT32, 1.0)
        theFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SHUTDOWN)
        }
        yourReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Nothing sets the flag back to DEVICE_RUNNING, so after a shutdown broadcast
                // every later write from this object logs 0.
                deviceRunning = DEVICE_NOT_RUNNING
                UnisensLogger.appendValue(log!!, deviceRunning)
            }
        }
        alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)
    }

    /**
     * Acts only while the source is true. Each call logs the current flag and sets a new alarm
     * with the same PendingIntent, which replaces any earlier one, so a single alarm is pending at
     * a time.
     */
    override fun onBroadcastReceived(intent: Intent, sourceStateIsTrue: Boolean) {
        if (sourceStateIsTrue) {
            UnisensLogger.appendValue(log!!, deviceRunning)
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager!!, alarmIntent, 60)
        }
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // One value is logged right away, so activation is recorded before the first alarm
            // fires.
            UnisensLogger.appendValue(log!!, deviceRunning)
            BroadcastUtil.registerBroadcastReceiver(context, yourReceiver!!, theFilter!!, -1)
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager!!, alarmIntent, 60)
            setState(true)
        } else {

            // unregisterReceiver throws if the receiver is not registered, for example when false
            // arrives before any true, so the exception is swallowed.
            try {
                context.unregisterReceiver(yourReceiver)
            } catch (ignore: Exception) {
            }
            alarmManager?.cancel(alarmIntent)
            setState(false)
        }
    }

    companion object {
        const val DEVICE_NOT_RUNNING = 0
        const val DEVICE_RUNNING = 1
    }
}
