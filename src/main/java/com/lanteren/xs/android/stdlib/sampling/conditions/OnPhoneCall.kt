/*
 * Reports whether the device is ringing or off hook by listening for phone-state broadcasts. init
 * builds the intent filter and receiver. onSourceStateChanged registers the receiver while the
 * upstream node is true and unregisters it otherwise, so init must run before any source change.
 * Each broadcast sets this trigger's state.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.core.utils.BroadcastUtil

@FlowNodeAnnotation(
    name = "On the phone",
    category = "Context",
    description = "This condition is true if the user is currently talking on the phone.",
    androidPermissions = [
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
    ],
    weight = "20",
    visibility = Level.DEVELOPER
)
class OnPhoneCall : Trigger() {
    /**
     * Both fields stay null until init runs; the non-null assertions in onSourceStateChanged
     * depend on that order.
     */
    private var theFilter: IntentFilter? = null
    private var yourReceiver: BroadcastReceiver? = null

    private fun changeState(state: Boolean) {
        setState(state)
    }

    override fun init() {
        theFilter = IntentFilter().apply {
            addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        }

        yourReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val extras = intent.extras
                if (extras != null) {
                    val state = extras.getString(TelephonyManager.EXTRA_STATE)
                    // Only OFFHOOK or RINGING counts as a call. IDLE, a missing state extra or a
                    // broadcast without extras all set the state to false.
                    if (state == TelephonyManager.EXTRA_STATE_OFFHOOK
                        || state == TelephonyManager.EXTRA_STATE_RINGING
                    ) changeState(true)
                    else changeState(false)
                } else changeState(false)
            }
        }
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) BroadcastUtil.registerBroadcastReceiver(
            context,
            yourReceiver!!,
            theFilter!!,
            -1
        ) else {
            // Any exception from unregistering is swallowed, such as the one Android throws when
            // the receiver was never registered.
            try {
                context.unregisterReceiver(yourReceiver)
            } catch (_: Exception) {
            }
        } //should not happen
    }

}
