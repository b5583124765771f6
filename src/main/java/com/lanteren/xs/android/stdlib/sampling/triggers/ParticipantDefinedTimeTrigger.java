/*
 * Schedules an RTC wakeup alarm at a time the participant stores in a named variable, fires when
 * that alarm arrives, and can repeat daily. init fetches or creates that variable and a companion
 * "<name>_scheduled" variable, which keeps the fixed instant of a time-only, non-repeated trigger
 * as epoch millis. When the source turns true, the node observes the variable and schedules the
 * alarm. Each change to the value clears the stored instant and schedules again. An alarm
 * broadcast fires the trigger and, in repeated mode, schedules the next alarm.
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
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.CalendarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

@FlowNodeAnnotation(category = "Time", description = "This event fires if the time of the mutable value is reached and triggers the successor nodes. The mutable value can be set by the participant with the time item format in a form.", name = "Participant Time Trigger", visibility = Level.ALPHA, weight = "1025")
public class ParticipantDefinedTimeTrigger extends Trigger implements BroadcastReceivedListener, Observer {
    @FlowNodePropertyAnnotation(name = "Mutable Value", visibility = Level.ALPHA, description = "Name of the Mutable Value.", defaultValue = "Time_1", validation = "required:true")
    public String variable = "Time_1";
    @FlowNodePropertyAnnotation(name = "Repeated", visibility = Level.ALPHA, description = "Trigger should be repeated every day.", defaultValue = "true", validation = "required:true")
    public Boolean isRepeated = true;

    Variable timeMutableValue = null;
    Variable scheduledTrigger = null;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Calendar cal;
    /**
     * Formats are tried in this order, so a full date wins. Parsing "08:30" with "HH:mm" gives a
     * date in 1970, which is what the year check below relies on.
     */
    private String[] formatStrings = {"yyyy-MM-dd HH:mm", "HH:mm"};
    /**
     * Used only for the timestamp in the trigger message.
     */
    private SimpleDateFormat hmFormat = new SimpleDateFormat(formatStrings[0], Locale.US);

    private void checkDateAndSchedule(){
        // The alarm is cancelled first, so a rescheduling replaces the old alarm. If the value
        // cannot be parsed, no alarm is left. For example, the default "0" has no ':' and fails
        // both formats.
        alarmManager.cancel(pendingIntent);
        Date nextTrigger = null;
        String timeValueAsString = timeMutableValue.getValue();
        for (String format: formatStrings){
            try {
                nextTrigger = new SimpleDateFormat(format,Locale.US).parse(timeValueAsString);
                break;
            } catch (ParseException ignore){

            }
        }
        if (nextTrigger != null){
            CalendarUtil calendarUtil = CalendarUtil.INSTANCE;
            // In repeated mode the parsed value always goes to getNextHourMinute, even when it
            // holds a full date.
            if (isRepeated){
                cal = calendarUtil.getNextHourMinute(nextTrigger);
            } else {
                Calendar nextTriggerTime= Calendar.getInstance();
                nextTriggerTime.setTime(nextTrigger);
                int year = nextTriggerTime.get(Calendar.YEAR);
                if (year == 1970) { // only a time was given, no date
                    // An empty value means no one-shot instant exists yet. The instant is computed
                    // once and stored as millis, so turning the source on again reuses it instead
                    // of picking a new next time.
                    if (scheduledTrigger.getValue().equals("")) { // this is a time only, so build the next time
                        cal = calendarUtil.getNextHourMinute(nextTrigger);
                        scheduledTrigger.setValue(Long.toString(cal.getTime().getTime()));
                    } else { // there is a scheduled trigger for a certain date
                        cal = calendarUtil.dateToCalendar(scheduledTrigger.getDateValue());
                    }
                } else {
                    cal = calendarUtil.dateToCalendar(nextTrigger);
                }
            }
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            // Only future instants are scheduled. A one-shot instant that has passed leaves no
            // alarm set.
            if (now.before(cal)) {
                scheduleNextAlarm(cal);
            }
        }
    }

    private void scheduleNextAlarm(Calendar calendar) {
        AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, pendingIntent, calendar);
        Timber.log(Log.DEBUG, "Next trigger set to trigger at: " + calendar.getTime().toString());
    }

    @Override
    public void destroy() {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void init() {
        pendingIntent = getPendingIntent();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        timeMutableValue = Variables.getInstance().get(variable);
        scheduledTrigger = Variables.getInstance().get(variable + "_scheduled");
        if(timeMutableValue == null) {
            timeMutableValue = Variables.getInstance().put(variable, new Variable(variable, "0", "String", false));
        }
        if(scheduledTrigger == null) {
            scheduledTrigger = Variables.getInstance().put(variable + "_scheduled", new Variable(variable + "_scheduled", "", "String", false));
        }
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean stopPropagation) {

        // A non-repeated trigger fires here and is not rescheduled. Its stored instant stays in
        // place, so a later checkDateAndSchedule finds it in the past and sets nothing.
        if (stopPropagation) {
            Calendar now = Calendar.getInstance();
            trigger("Participant Defined Time Trigger: " + hmFormat.format(now.getTime()));
            if (isRepeated) {
                checkDateAndSchedule();
            }
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean isTriggered) {

        if (isTriggered) {
            // The observer stays attached only while the source is true. update still checks
            // sourceStateIsTrue before it reschedules.
            timeMutableValue.addObserver(this);
            checkDateAndSchedule();
        } else {
            timeMutableValue.deleteObserver(this);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (sourceStateIsTrue()){
            // Clearing this first means a new time-only value gets a fresh one-shot instant
            // instead of the old stored one.
            scheduledTrigger.setValue("");
            checkDateAndSchedule();
        }
    }
}
