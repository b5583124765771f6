/*
 * Schedules one wake-up alarm a lead time before the next upcoming start or end among calendar
 * events stored as JSON in the shared CAL_EVENT_LIST variable, and fires a trigger when that alarm
 * goes off. When the alarm's broadcast arrives, it records the event's title in a second variable,
 * triggers, and schedules the following alarm. Changes to the event list, observed while the
 * source is enabled, also reschedule. init must run before the other methods, since it sets the
 * alarm manager, the pending intent and both variables.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.stdlib.itemformats.calendar.CalendarEventComparator;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateCalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import timber.log.Timber;

@FlowNodeAnnotation(weight = "1025",
        name = "Calendar Trigger",
        category = "Time",
        description = "This event fires if the time of the calendar event is reached and triggers the successor nodes. Events can be set through the calendar item format.",
        visibility = Level.DEVELOPER)
public class CalendarTrigger extends Trigger implements BroadcastReceivedListener, Observer {

    public static final String CAL_EVENT_LIST_KEY = "CAL_EVENT_LIST";

    /**
     * Extra naming whether the alarm is for a START or an END time.
     */
    private static final String CAL_EVENT_TYPE_KEY = "CAL_EVENT_TYPE_KEY";
    public static final String CAL_LAST_EVENT_KEY = "CAL_LAST_EVENT";
    public static final String CAL_LAST_EVENT_TITLE_KEY = "CAL_LAST_EVENT_TITLE";

    @FlowNodePropertyAnnotation(name = "Calendar Event Type",
            description = "Comma separated list of enabled calendar events. [Start, End, Both]",
            view = "{Checkbox : {options : { Start, End, Both }}}",
            defaultValue = "Both",
            visibility = Level.DEVELOPER)
    public String eventType = "Both";
    @FlowNodePropertyAnnotation(name = "Lead Time",
            description = "Time range in minutes to trigger before an event starts.",
            defaultValue = "5",
            validation = "required:true, digits:true, min:0, max:60",
            visibility = Level.DEVELOPER)
    public Integer leadTime = 5;

    /**
     * Only one alarm exists at a time: this field holds the latest scheduled intent, which is
     * cancelled before each reschedule.
     */
    private PendingIntent pendingIntent;
    /**
     * Kept across broadcasts, so a broadcast without the event extra reuses the previous event's
     * id in its message.
     */
    private DateCalendarEvent lastEvent;
    private AlarmManager alarmManager;
    private Variable lastEventVar;
    private Set<CalendarEvent> calendarEvents;
    private Variable eventListVariable = null;


    private static final String CAL_EVENT_START = "START";
    private static final String CAL_EVENT_END = "END";

    /**
     * Builds an intent back to this flow node that carries the event as JSON and its START or END
     * type, which onBroadcastReceived reads.
     */
    private PendingIntent getPendingIntent(CalendarEvent lastCalendarEvent, String calendarEventTypeString) {
        Intent intent = lanterenXS.getInstance().getIntentToFlowNode(getContext(), getId());
        String serializedEvent = DateCalendarEvent.getJson(lastCalendarEvent);
        intent.putExtra(CAL_LAST_EVENT_KEY, serializedEvent);
        intent.putExtra(CAL_EVENT_TYPE_KEY, calendarEventTypeString);
        return lanterenXS.getInstance().getPendingIntent(getContext(), intent);
    }

    /**
     * Schedules an alarm leadTime minutes before the given date if that moment is still ahead.
     * With a 14:00 start and lead time 5, the alarm is at 13:55: it is scheduled at 13:50 but
     * refused at 13:57.
     */
    private boolean isNextScheduled(CalendarEvent eventToCheck,
                                    Date dateTocheck,
                                    Calendar currentTime,
                                    String calendarTriggerType) {

        Calendar leadTimeCalendar = Calendar.getInstance();
        leadTimeCalendar.setTime(dateTocheck);
        leadTimeCalendar.add(Calendar.MINUTE, -leadTime);

        if (currentTime.before(leadTimeCalendar)) {
            pendingIntent = getPendingIntent(eventToCheck, calendarTriggerType);
            scheduleNextAlarm(leadTimeCalendar);
            return true;
        }

        return false;
    }

    private void scheduleNextAlarm(Calendar timetoTrigger) {
        AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, pendingIntent, timetoTrigger);
        Timber.log(Log.DEBUG, "Next calendar trigger " + eventType + " set to trigger at: " + timetoTrigger.getTime());
    }

    /**
     * Walks the sorted events and stops at the first time whose lead point is still in the future,
     * checking start before end within each event. eventType must equal Start, End or Both
     * exactly; otherwise nothing is scheduled.
     */
    private void setNextReminder() {
        // Cancelling first keeps a changed list from leaving an old alarm active, even when no
        // event qualifies.
        alarmManager.cancel(pendingIntent);

        calendarEvents = DateCalendarEvent.getDateCalendarSetFromJson(eventListVariable.getValue());

        List<CalendarEvent> sortedCalendarEvents = new ArrayList<>(calendarEvents);

        Collections.sort(sortedCalendarEvents, CalendarEventComparator.getInstance());

        for (CalendarEvent calendarEvent : sortedCalendarEvents) {
            Calendar currentTime = Calendar.getInstance();

            if ((eventType.equals("Start") || eventType.equals("Both")) &&
                    isNextScheduled(calendarEvent, calendarEvent.getStartTime().getTime(), currentTime, CAL_EVENT_START)) break;

            if ((eventType.equals("End") || eventType.equals("Both")) &&
                    isNextScheduled(calendarEvent, calendarEvent.getEndTime().getTime(), currentTime, CAL_EVENT_END)) break;
        }
    }

    @Override
    public void destroy() {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void init() {
        // Uses the inherited no-argument intent so that pendingIntent is set before
        // setNextReminder's first cancel.
        pendingIntent = getPendingIntent();
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        // Each variable is created with a default if it does not exist yet: an empty JSON array
        // for the list and an empty title.
        eventListVariable = Variable.getOrCreateVariable(CAL_EVENT_LIST_KEY, "String", "[]");
        lastEventVar = Variable.getOrCreateVariable(CAL_LAST_EVENT_TITLE_KEY, "String", "");
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean wokeUp) {
        // Only alarm wake-ups count; other broadcasts are ignored.
        if (wokeUp) {
            if (intent.hasExtra(CAL_LAST_EVENT_KEY)) {
                String jsonCalendarEvent = intent.getStringExtra(CAL_LAST_EVENT_KEY);
                lastEvent = DateCalendarEvent.getDateCalendarEventFromJson(jsonCalendarEvent);
                lastEventVar.setValue(lastEvent.getTitle());
            }

            String calendarTypeInfo = "";
            if (intent.hasExtra(CAL_EVENT_TYPE_KEY)) {
                calendarTypeInfo = intent.getStringExtra(CAL_EVENT_TYPE_KEY);
            }

            trigger("Calendar Time Trigger " + calendarTypeInfo + ": " + ((lastEvent != null ? lastEvent.getId() : "")));
            // Once the alarm has fired at its lead point, that point is no longer ahead of now, so
            // rescheduling moves on to the next time instead of repeating it.
            setNextReminder();
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode flowNode, boolean enabled) {
        if (enabled) {
            // Observing the list makes edits through the variable call update, which reschedules.
            eventListVariable.addObserver(this);
            setNextReminder();
        } else {
            eventListVariable.deleteObserver(this);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        //the event list might have changed -> check it
        setNextReminder();
    }
}
