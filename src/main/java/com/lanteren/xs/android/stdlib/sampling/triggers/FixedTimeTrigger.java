/*
 * Fires its successors when the configured hour and minute arrive, for as long as the source stays
 * true. A true source state asks CalendarUtil for the next moment matching that time of day and
 * arms a real-time wakeup alarm for it. When the alarm's broadcast arrives, the node fires and
 * then schedules the next occurrence in the same way. A false source state or destroy cancels the
 * pending alarm. init has to run first so the alarm service and pending intent exist.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

@FlowNodeAnnotation(category = "Time", description = "This event fires if the specified time is reached and triggers the successor nodes. A.k.a. Interval-contingent.", ios = true, name = "Fixed Time", visibility = Level.BETA, web = true, weight = "1005")
public class FixedTimeTrigger extends Trigger implements BroadcastReceivedListener{
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Only hour and minute appear in the trigger reason, for example "Fixed Time: 14:00". The
     * fixed locale keeps that text independent of the device's language settings.
     */
    private SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private Calendar cal;

    @FlowNodePropertyAnnotation(defaultValue = "14:00", description = "Time in the format HH:mm", ios = true, name = "Time", validation = "required:true, time:true", visibility = Level.BETA, web = true)
    public Date time;

    /**
     * Recomputes the next matching moment from time and arms the alarm for it. It is called both
     * when the source turns true and after each firing, which is what chains one occurrence to the
     * next.
     */
    private void checkDate() {
        cal = CalendarUtil.INSTANCE.getNextHourMinute(time);
        scheduleNextAlarm(cal);
    }

    private void scheduleNextAlarm(Calendar cal) {
        AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, pendingIntent, cal);
        Timber.log(Log.DEBUG, "Next trigger set to trigger at: " + cal.getTime());
    }



    @Override
    public void destroy() {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void init() {
        pendingIntent = getPendingIntent();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean isAlarmed) {
        // Broadcasts that are not flagged as alarmed are ignored, so only the scheduled alarm can
        // fire this node.
        if (isAlarmed) {
            trigger("Fixed Time: " + hmFormat.format(time));
            // Rescheduling right after firing keeps the chain going. Without this call the node
            // would fire only once per true source period.
            checkDate();
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        if (isTrue) {
            checkDate();
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

}
