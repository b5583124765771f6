/*
 * Drives a whole study through Robolectric to check the alarm action end to end: a subject-event
 * trigger at node 2 starts alarm node 3, and answering the alarm leads on to node 4, which changes
 * a variable. One flow and one alarm pass through every round, so each round starts from the state
 * the round before it left. Alarm events are replayed by taking the pending intents that the
 * shadow alarm manager captured and broadcasting them to node 3. At the end, the started-service
 * intents for the missing node are forwarded so that the Missing event log can be compared.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import static com.lanteren.xs.android.core.sampling.TestStudy.edge;
import static com.lanteren.xs.android.core.sampling.TestStudy.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.sampling.TestStudy;
import com.lanteren.xs.android.core.sampling.alarm.Alarms;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction.AlarmStatus;
import java.util.ArrayList;
import org.unisens.EventEntry;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A button rings AlarmAction 3 (two rings); it is missed, answered (fires node 4), delayed and rung
 * again, dismissed, and replaced by a new alarm; MissingWriter (the reserved node) records each unanswered one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActionTest {
    /**
     * Held in fields so that the helper methods below broadcast into the same running flow and
     * application.
     */
    private FlowManager flow;
    private lanterenXS app;

    @Test
    public void ringAnswerDelayDismissAndMiss() throws Exception {
        app = lanterenXS.getInstance();
        flow = TestStudy.run(node(2, "triggers.SubjectEventTrigger")
                        + node(3, "actions.AlarmAction", "reminders", "2", "maxDelay", "20", "delayStepLength", "5")
                        + node(4, "actions.ChangeVariableAction", "variable", "answered")
                        + node(-80, "helper.MissingWriter"),
                edge(1, 2) + edge(2, 3) + edge(3, 4));
        AlarmAction alarm = (AlarmAction) flow.findNode(3);
        // The Missing log may already hold entries, so its count is taken first and only entries
        // written after it are read back at the end.
        EventEntry missingLog = UnisensLogger.getEventLog("Missing", 1D).getEventEntry();
        long logged = missingLog.getCount();

        press();   // the first alarm rings twice, nobody answers
        assertEquals(AlarmAction.STATE_ALARM_RINGING, alarm.alarmState);
        // Each pass replays node 3's next scheduled intent until Alarms no longer holds an entry
        // for node 3; the cap of 10 ends the loop even if the alarm never clears.
        for (int events = 0; Alarms.getInstance().get(3) != null && events < 10; events++) {
            flow.broadcastIntent(nextAlarmEvent(), 3);
        }
        assertEquals(AlarmAction.STATE_ALARM_ENDED, alarm.alarmState);
        // The variable is still 0, so an alarm that ran out unanswered never reached node 4.
        assertEquals("0", Variables.getInstance().get("answered").getValue());

        press();
        // Taking the alarm fires node 4, which sets the variable to 1, and it also removes node
        // 3's entry from Alarms.
        answer(alarm, AlarmStatus.ALARM_TAKEN, 0);
        assertEquals("1", Variables.getInstance().get("answered").getValue());
        assertNull(Alarms.getInstance().get(3));

        press();
        // A 5-minute delay keeps the alarm registered but suspended, and it schedules a new system
        // alarm addressed to node 3.
        answer(alarm, AlarmStatus.ALARM_DELAYED, 5);
        assertNotNull(Alarms.getInstance().get(3));
        assertEquals(AlarmAction.STATE_ALARM_SUSPENDED, alarm.alarmState);
        ShadowAlarmManager.ScheduledAlarm delay = scheduled();
        // Measured against elapsed realtime with one second of tolerance: 5 * 60 * 1000 = 300000
        // ms ahead of now.
        assertEquals(5 * 60 * 1000, delay.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);
        // Delivering the delay alarm's saved intent makes the suspended alarm ring again.
        flow.broadcastIntent(shadowOf(delay.operation).getSavedIntent(), 3);
        assertEquals(AlarmAction.STATE_ALARM_RINGING, alarm.alarmState);
        answer(alarm, AlarmStatus.ALARM_DISMISSED, 0);

        press();
        // The second press arrives while the first alarm is still ringing and replaces it; the
        // variable stays at 1 because nothing was answered.
        press();   // a new alarm while one rings
        assertEquals(AlarmAction.STATE_ALARM_RINGING, alarm.alarmState);
        assertEquals("1", Variables.getInstance().get("answered").getValue());

        List<String> missing = new ArrayList<>();
        // Robolectric queues every started service intent, and this loop drains that queue; only
        // intents for MISSING_ID are forwarded, and each one lets the missing node write one log
        // entry.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getIntExtra(SamplingService.DESTINATION, 0) == FlowManager.MISSING_ID) {
                flow.broadcastIntent(started, FlowManager.MISSING_ID);
            }
        }
        missingLog.read(logged, 10).forEach(e -> missing.add(e.getType()));
        // The entries follow the order of the rounds: the alarm that ran out, the dismissed alarm,
        // and the alarm replaced by the second press.
        assertEquals(List.of("No response", "Dismissed", "Canceled by new alarm"), missing);
        flow.stop();
        // Stopping the flow also removes the still-ringing alarm from Alarms.
        assertNull(Alarms.getInstance().get(3));
    }

    private void press() {
        // Sends node 2 the intent the application builds for it, which starts the trigger exactly
        // as the study would.
        flow.broadcastIntent(app.getIntentToFlowNode(app, 2), 2);
    }

    private void answer(AlarmAction alarm, AlarmStatus status, int delay) throws Exception {
        // sendNotification returns the pending intent for the given answer and delay; its saved
        // intent is delivered to node 3 as if the user had picked that answer.
        flow.broadcastIntent(shadowOf(alarm.sendNotification(status, delay)).getSavedIntent(), 3);
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled() {
        // Picks the first scheduled alarm whose intent is addressed to node 3; get() throws if
        // there is none, which fails the test.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra(SamplingService.DESTINATION, 0) == 3)
                .findFirst().get();
    }

    private Intent nextAlarmEvent() {
        return shadowOf(scheduled().operation).getSavedIntent();
    }
}
