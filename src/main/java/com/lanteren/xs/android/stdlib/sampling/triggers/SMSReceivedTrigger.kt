/*
 * Fires the trigger once for each incoming SMS broadcast, but only while the source state is true.
 * init builds the intent filter and the receiver. onSourceStateChanged registers them through
 * BroadcastUtil when the source turns true and unregisters them when it turns false. Because of
 * the !! dereferences, init must run before the first true state change.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.core.utils.BroadcastUtil

@FlowNodeAnnotation(name = "SMS received", category = "Context", description = "This condition is true if the user has received an SMS.", weight = "1020",
        visibility = Level.DEVELOPER, androidPermissions = arrayOf("android.permission.RECEIVE_SMS"))
open class SMSReceivedTrigger:Trigger() {
    private var yourReceiver: BroadcastReceiver? = null
    private var theFilter:IntentFilter? = null

    override fun init() {
        this.theFilter = IntentFilter().apply {
            addAction("android.provider.Telephony.SMS_RECEIVED")
        }
        // Set up the broadcast receiver
        this.yourReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every SMS broadcast fires with the same fixed reason, whatever the message.
                trigger("SMS Received")
            }
        }
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            BroadcastUtil.registerBroadcastReceiver(context, this.yourReceiver!!, this.theFilter!!, -1)
        } else {
            // Unregistering a receiver that is not registered throws, for example when false
            // arrives first or twice in a row, so the exception is swallowed.
            try {
                context.unregisterReceiver(this.yourReceiver)
            } catch (ignored: Exception) {
            }
        }
    }
}
