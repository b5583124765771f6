/*
 * Forwards each non-null broadcast intent to the default EventBus as the GeofencingEvent parsed
 * from it. A null intent is dropped, and subscribers receive whatever fromIntent returns.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.context

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.GeofencingEvent

import org.greenrobot.eventbus.EventBus

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    private val eventBus: EventBus by lazy { EventBus.getDefault() }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null){
            return
        }
        eventBus.post(GeofencingEvent.fromIntent(intent))
    }


}
