/*
 * Logs the battery percentage into a one-column INT32 Unisens log with unit "%" while the source
 * state is true. init builds a filter for ACTION_BATTERY_CHANGED and a receiver; a true source
 * state registers the receiver and a false one unregisters it. The receiver appends only when the
 * level differs from the last stored value, so repeated broadcasts with an unchanged level add
 * nothing.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.utils.BroadcastUtil
import com.lanteren.xs.android.core.utils.readLastInteger
import com.lanteren.xs.android.sensors.logging.UnisensDataType
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry

@FlowNodeAnnotation(description = "This logs the battery level to a unisens log.",
        category = "Logging",
        visibility = Level.ALPHA,
        androidPermissions = ["com.lanteren.xs.android.permission.BATTERY"],
        name = "Log Battery Level",
        weight = "20")
open class LogBatteryLevel : LogCondition() {
    private var log: UnisensValuesEntry? = null

    override fun init() {
        log = UnisensLogger.getValueLog("BatteryLevel", arrayOf("BatteryLevel"), UnisensDataType.INT32, 1.0, "%")

        theFilter = IntentFilter()
        theFilter!!.addAction(Intent.ACTION_BATTERY_CHANGED)
        yourReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // readLastInteger gives null when the log is empty, so the first reading is always
                // written; e.g. a last value of 80 with a new 80 is skipped, a new 79 is appended.
                val lastEntry = log!!.valuesEntry.readLastInteger()
                // A broadcast without a "level" extra is read as 0.
                val newEntry = intent.getIntExtra("level", 0)
                if (lastEntry == null || lastEntry != newEntry) log?.let { UnisensLogger.appendValue(it, newEntry) }
            }
        }
    }

    /**
     * Both are created in init and dereferenced with !! in onSourceStateChanged, so init must run
     * first.
     */
    private var theFilter: IntentFilter? = null
    private var yourReceiver: BroadcastReceiver? = null

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        var newState = false
        if (sourceState) {
            BroadcastUtil.registerBroadcastReceiver(context, yourReceiver!!, theFilter!!, -1)
            newState = true
        } else {
            // Unregistering a receiver that is not registered throws, so a false state arriving
            // before any true one still ends with state false.
            try {
                context.unregisterReceiver(yourReceiver!!)
            } catch (ex: Exception) {
                // receiver was not registered
            }
            newState = false
        }
        setState(newState)
    }
}
