/*
 * Starts a study holding every kind of time-based trigger and checks when each one is next due,
 * using the system alarms that Robolectric records. Each alarm is matched to its node by the
 * destination extra on its saved intent, and a trigger is fired by broadcasting that intent back
 * to the node. The study and smartphone triggers react to ordinary broadcasts instead, which are
 * delivered only once the main looper is idled. A fired trigger writes a description of itself to
 * the Trigger variable, which the test reads back. The second test calls the next-time arithmetic
 * directly on a fixed date.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import static com.lanteren.xs.android.core.sampling.TestStudy.edge;
import static com.lanteren.xs.android.core.sampling.TestStudy.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.sampling.TestStudy;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.utils.CalendarUtil;
import com.lanteren.xs.android.core.utils.TimeWindow;
import com.lanteren.xs.android.stdlib.itemformats.calendar.DateCalendarEvent;
import com.lanteren.xs.android.stdlib.sampling.triggers.randomtimetrigger.RandomTimeCalculator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Time triggers as the plan creates them, and their next-time arithmetic across midnight and study dates. */
@RunWith(RobolectricTestRunner.class)
public class TimeTriggersTest {
    @Test
    public void timeStudyAndSmartphoneTriggersAsThePlanStartsThem() throws Exception {
        Calendar minuteAgo = Calendar.getInstance();
        // A time one minute ago has already passed today, so both the fixed trigger and the
        // participant's trigger must schedule it for tomorrow.
        minuteAgo.add(Calendar.MINUTE, -1);
        String hhmm = new SimpleDateFormat("HH:mm", Locale.US).format(minuteAgo.getTime());
        // A start date three days back makes today the fourth sampling day.
        Calendar threeDaysAgo = CalendarUtil.INSTANCE.getCurrentDay();
        threeDaysAgo.add(Calendar.DATE, -3);
        FlowManager flow = TestStudy.run(node(2, "triggers.FixedTimeTrigger", "time", hhmm)
                        + node(3, "triggers.ParticipantDefinedTimeTrigger", "isRepeated", "false")   // its variable left at Time_1
                        + node(4, "helper.SamplingDayIncrementer", "proband_start_date",
                                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(threeDaysAgo.getTime()))
                        + node(5, "triggers.RepeatedTrigger", "checkInterval", "600", "checkOtherTriggers", "true")
                        + node(6, "triggers.StudyTrigger", "intent", "StudyStart")
                        + node(7, "triggers.SmartphoneTrigger", "intent", Intent.ACTION_POWER_CONNECTED)
                        + node(8, "triggers.RepeatedTrigger", "checkInterval", "2592000") + node(9, "triggers.CalendarTrigger"),
                edge(1, 2) + edge(1, 3) + edge(1, 4) + edge(1, 5) + edge(1, 6) + edge(1, 7) + edge(1, 8) + edge(1, 9));
        // Repeated triggers are scheduled on elapsed realtime, so their due times are offsets from
        // this value: 600 s gives started + 600000 ms.
        long started = SystemClock.elapsedRealtime();
        assertEquals(started + 600_000, alarmFor(5).triggerAtTime);
        assertEquals(started + 2_592_000_000L, alarmFor(8).triggerAtTime);   // 30 days
        // a time a minute past is due tomorrow at that minute, for the fixed and the participant's time alike
        Calendar tomorrow = (Calendar) minuteAgo.clone();
        tomorrow.add(Calendar.DATE, 1);
        // Seconds and milliseconds are zeroed because the HH:mm time keeps only the minute.
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), alarmFor(2).triggerAtTime);
        Variable.getOrCreateVariable("Time_1", "String", "").setValue(hhmm);   // as a form's answer sets it
        // The participant's trigger reschedules after the variable changes, with no restart of the
        // flow.
        assertEquals(tomorrow.getTimeInMillis(), alarmFor(3).triggerAtTime);
        // the calendar trigger's event type left at its default (Both): an event's start is due 5 minutes ahead
        Variables.getInstance().get(CalendarTrigger.CAL_EVENT_LIST_KEY).setValue(DateCalendarEvent.getJson(
                Collections.<CalendarEvent>singleton(new DateCalendarEvent(1, "Lab", tomorrow, tomorrow))));
        // 300000 ms is 5 minutes before the event's start.
        assertEquals(tomorrow.getTimeInMillis() - 300_000, alarmFor(9).triggerAtTime);
        assertEquals("4", Variables.getInstance().get("SamplingDay").getValue());   // the start day counts as day 1

        // Advancing the clock 100 s before firing makes the restart visible: the repeated
        // trigger's alarm moves from started + 600000 to started + 700000.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(100));
        flow.broadcastIntent(shadowOf(alarmFor(2).operation).getSavedIntent(), 2);
        assertEquals("Fixed Time: " + hhmm, Variables.getInstance().get("Trigger").getValue());
        // After firing, the fixed trigger stays due tomorrow at the same minute.
        assertEquals(tomorrow.getTimeInMillis(), alarmFor(2).triggerAtTime);
        assertEquals(started + 700_000, alarmFor(5).triggerAtTime);   // another trigger restarts the interval

        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // variable is read.
        lanterenXS.getInstance().sendBroadcast(new Intent("StudyStart"));
        ShadowLooper.idleMainLooper();
        assertTrue(Variables.getInstance().get("Trigger").getValue().startsWith("Study Event: "));
        lanterenXS.getInstance().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(Variables.getInstance().get("Trigger").getValue().startsWith("Smartphone Event: "));
        flow.stop();
        // Stopping the flow cancels every alarm that the triggers scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextTimesAcrossMidnight() {
        // A fixed date keeps the arithmetic independent of the day the test runs.
        DateTime day = new DateTime(2026, 6, 10, 0, 0);
        // At 23:59 with a target of 00:01, the result rolls over to 00:01 the next day.
        assertEquals(day.plusDays(1).withTime(0, 1, 0, 0),
                CalendarUtil.INSTANCE.getNextHourMinute(new LocalTime(0, 1), day.withTime(23, 59, 0, 0)));
        // A target equal to the current time counts as passed, so 08:00 at 08:00 gives 08:00
        // tomorrow.
        assertEquals(day.plusDays(1).withTime(8, 0, 0, 0),
                CalendarUtil.INSTANCE.getNextHourMinute(new LocalTime(8, 0), day.withTime(8, 0, 0, 0)));

        // four random prompts from 22:00 to 02:00: one an hour, the span crossing midnight
        RandomTimeCalculator random = new RandomTimeCalculator(new LocalTime(22, 0), new LocalTime(2, 0),
                Duration.standardMinutes(20), 4);
        // The span is split into hour windows 22-23, 23-00, 00-01 and 01-02: at 23:30 the next one
        // starts at midnight of the next day, at 00:30 it starts at 01:00, and at 01:30 or noon
        // the next is 22:00 the same day.
        assertWindow(day.plusDays(1).withTime(0, 0, 0, 0), random.calcNextStratifiedWindow(day.withTime(23, 30, 0, 0)));
        assertWindow(day.withTime(1, 0, 0, 0), random.calcNextStratifiedWindow(day.withTime(0, 30, 0, 0)));
        assertWindow(day.withTime(22, 0, 0, 0), random.calcNextStratifiedWindow(day.withTime(1, 30, 0, 0)));
        assertWindow(day.withTime(22, 0, 0, 0), random.calcNextStratifiedWindow(day.withTime(12, 0, 0, 0)));
        // a prompt at 23:50 keeps the next one 20 minutes off, past midnight
        TimeWindow afterMidnight = random.calcNextStratifiedWindow(day.withTime(23, 30, 0, 0));
        // The alarm is drawn at random, so twenty draws widen the check; each draw must be at
        // least 20 minutes after 23:50, from 00:10 on, and before the window closes at 01:00.
        for (int i = 0; i < 20; i++) {
            DateTime alarm = random.calculateAlarm(day.withTime(23, 50, 0, 0), afterMidnight);
            assertTrue(alarm.toString(), !alarm.isBefore(day.plusDays(1).withTime(0, 10, 0, 0))
                    && alarm.isBefore(day.plusDays(1).withTime(1, 0, 0, 0)));
        }
    }

    /**
     * Every stratified window here spans one hour from its start.
     */
    private static void assertWindow(DateTime start, TimeWindow window) {
        assertEquals(start, window.getStartTime());
        assertEquals(start.plusHours(1), window.getEndTime());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(lanterenXS.getInstance().getSystemService(AlarmManager.class));
    }

    /**
     * Returns the first alarm addressed to the node; get() throws if none is scheduled, which
     * fails the test.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(int node) {
        return alarms().getScheduledAlarms().stream().filter(a -> {
            Intent i = shadowOf(a.operation).getSavedIntent();
            return i.getIntExtra(SamplingService.DESTINATION, 0) == node;
        }).findFirst().get();
    }
}
