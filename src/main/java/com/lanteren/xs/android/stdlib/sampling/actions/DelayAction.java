/*
 * Delays each active source signal by a configurable number of seconds, then triggers the
 * following nodes. Every true signal schedules its own wakeup alarm and queues its PendingIntent,
 * so overlapping signals each produce a later trigger. The broadcast for a fired alarm removes one
 * queued entry and triggers. destroy cancels the alarms still queued, and all access to the queue
 * is synchronized on it.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class implementing the delay action
 */
@FlowNodeAnnotation(
        name = "Delay",
        category = "Advanced",
        description = "This event delays the previous event for the specified time and then triggers the successor nodes.", weight = "2020",
        visibility = Level.BETA
)
public class DelayAction extends Action implements BroadcastReceivedListener {

	/**
	 * the delay in seconds
	 */
    @FlowNodePropertyAnnotation(
            name = "Delay",
            defaultValue = "10",
            description = "Time to delay the source signal in seconds",
            validation = "required:true, digits:true",
            visibility = Level.BETA

    )
	public Integer delay = 10;

    /**
     * alarmManager
     */
    private AlarmManager mAlarmManager;

    /**
     * pendingIntents
     */
    private final Queue<PendingIntent> pendingIntents = new ConcurrentLinkedQueue<PendingIntent>();

    @Override
    public void destroy() {
        synchronized (pendingIntents) {
            // Cancels only the alarms still queued, because onBroadcastReceived already removed
            // the ones that fired.
            for (PendingIntent pendingIntent : pendingIntents) {
                mAlarmManager.cancel(pendingIntent);
            }
        }
    }

    @Override
    public void init() {
        mAlarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean visible) {

        synchronized (pendingIntents) {
            // Removes the oldest entry; when all alarms share one delay they fire in queue order,
            // so the head is the alarm that just fired.
            pendingIntents.poll();
        }
        trigger();
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // Inactive source states schedule nothing.
        if (!state) {
            return;
        }

        synchronized (pendingIntents) {
            PendingIntent pendingIntent = getPendingIntent();
            pendingIntents.add(pendingIntent);
            // Scheduled while holding the lock, so destroy cannot run between queuing the intent
            // and setting its alarm.
            AlarmManagerUtil.setElapsedWakeupAlarm(mAlarmManager, pendingIntent, delay);
        }
    }

}
