/*
 * Keeps the state true on days from the configured start date through the end date, and re-checks
 * once a day with a wakeup alarm. init turns the two dates into calendar bounds and takes the
 * condition's pending intent and the system alarm service. activateCondition evaluates
 * immediately. onBroadcastReceived evaluates again on a local broadcast and sets false on any
 * other. Deactivation and destroy both cancel the pending alarm.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.CalendarUtil;

import java.util.Calendar;
import java.util.Date;

@FlowNodeAnnotation(
        name = "Date Range",
        description = "This condition is true if the current date is in the selected range. Start and end date is included.",
        category = "Time",
        weight = "40",
        visibility = Level.BETA
)
/**
 * This condition is true if current date is between the configured start and end date.
 *
 */
public class DateRangeCondition extends Condition implements BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(name = "Start date",
            visibility = Level.BETA, description = "Start date of the condition. Dates must be formatted as yyyy-MM-dd",
            validation = "required:true, date:true")
    public Date start_date = new Date();

    @FlowNodePropertyAnnotation(name = "End date",
            visibility = Level.BETA, description = "End date of the condition. Dates must be formatted as yyyy-MM-dd",
            validation = "required:true, date:true")
    public Date end_date = new Date();

    /**
     * Range bounds are filled in by init; the upper bound ends up one day past end_date.
     */
    private Calendar enabledDateMin = Calendar.getInstance();
    private Calendar enabledDateMax = Calendar.getInstance();

    private Calendar cal;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Inside the range the state becomes true and an alarm is set for the next day. Before the
     * range starts the state is false, but the daily alarm is still set so checking continues
     * until the start day. Once the range has passed, no further alarm is set and the state stays
     * false.
     */
    private void checkDate() {
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        if (CalendarUtil.INSTANCE.isDateInRange(CalendarUtil.INSTANCE.getCurrentDay(), enabledDateMin, enabledDateMax)) {
            setState(true);
            cal = CalendarUtil.INSTANCE.getNextDay();
            scheduleNextAlarm(cal);
        } else {
            setState(false);
            if (enabledDateMin.after(CalendarUtil.INSTANCE.getCurrentDay())) {
                cal = CalendarUtil.INSTANCE.getNextDay();
                scheduleNextAlarm(cal);
            }
        }
    }

    private void scheduleNextAlarm(Calendar cal2) {
        AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, pendingIntent, cal2);

    }

    @Override
    public void activateCondition() {
        checkDate();
    }

    @Override
    public void deactivateCondition() {
        // Cancelling stops a pending daily alarm from firing while the condition is inactive.
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void destroy() {

        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void init() {

        enabledDateMin.setTime(start_date);
        enabledDateMax.setTime(end_date);
        // end date is inclusive, so the range ends one day later
        enabledDateMax.add(Calendar.DATE, 1);

        pendingIntent = getPendingIntent();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean localBroadcast) {
        // A local broadcast triggers a fresh date check. Any other broadcast sets the state to
        // false without scheduling another alarm.
        if (localBroadcast) {
            checkDate();
        } else {
            setState(false);
        }
    }

}
