/*
 * Fires its successors a set number of seconds after the source turns true, and drops that pending
 * firing if the source turns false first. init has to run before the other methods because it
 * fetches the alarm service and this node's pending intent, and the later calls reuse both. A true
 * source state arms a wakeup alarm on elapsed time. The alarm's broadcast reaches
 * onBroadcastReceived, which fires with the source's reason prefixed by "Delayed". destroy cancels
 * any alarm that is still outstanding.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;

@FlowNodeAnnotation(category = "Advanced", description = "This trigger delays the event of condition above. It will also be cancelled, if the condition above is changed to false", name = "Delay Trigger", visibility = Level.DEVELOPER, weight = "2000")
public class DelayedTrigger extends Trigger implements BroadcastReceivedListener {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Delay in seconds, passed unchanged to AlarmManagerUtil.setElapsedWakeupAlarm.
     */
    @FlowNodePropertyAnnotation(defaultValue = "10", description = "Time to delay the source signal in seconds", name = "Delay", validation = "required:true, digits:true", visibility = Level.BETA)
    public Integer delay = 10;

    @Override
    public void destroy() {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void init() {
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        pendingIntent = getPendingIntent();
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean isAlarmed) {
        // This fires on any broadcast, whether or not isAlarmed is set.
        trigger("Delayed " + getTriggerReason());
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        if (isTrue) {
            // The alarm uses the same pending intent that the false branch and destroy cancel.
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent, delay);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
