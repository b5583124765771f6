/*
 * Loads the study server's stub study, marks sampling as started and signals boot. The service
 * starts the app queued are then replayed on a Robolectric SamplingService. startSampling is
 * shared by the first two tests and leaves the button trigger running. await polls because plan
 * work is not finished when the calls return. nextStartedService skips queued service starts that
 * are not the wanted one. The third test uses TestStudy instead, to check that a property declared
 * on a node's superclass reaches the node.
 */
package com.lanteren.xs.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import androidx.preference.PreferenceManager;
import androidx.lifecycle.ViewModelProvider;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.activities.home.viewmodel.HomeScreenActivityViewModel;
import com.lanteren.xs.android.core.activities.home.viewmodel.SubjectTriggerButtonData;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import com.lanteren.xs.android.core.sampling.alarm.Alarms;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import com.lanteren.xs.android.core.sampling.TestStudy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The study server's study goes into the database as coupling puts it there; sampling starts as after a
 * restart (isStarted), SamplingService builds and starts the plan, an alarm reaches its node, and the plan stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplingServiceTest {
    @Test
    public void runsThePlanRoutesAnAlarmAndStops() throws Exception {
        lanterenXS app = lanterenXS.getInstance();
        ServiceController<SamplingService> service = startSampling(app);

        // The shadow alarm manager holds what the plan schedules; nothing is there until the plan
        // has run far enough, hence the wait.
        ShadowAlarmManager alarms = shadowOf(service.get().getSystemService(AlarmManager.class));
        await(() -> alarms.peekNextScheduledAlarm() != null);   // FixedTimeTrigger 3 set for 14:00
        // The alarm's PendingIntent keeps the intent the service must receive, and its DESTINATION
        // extra names node 3.
        Intent fixedTime = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(3, fixedTime.getIntExtra(SamplingService.DESTINATION, 0));
        // The alarm is delivered by replaying its intent as a second start command, startId 2.
        service.withIntent(fixedTime).startCommand(0, 2);
        await(() -> Alarms.getInstance().get(4) != null);   // the alarm reached node 3, which rang node 4
        await(() -> alarms.getScheduledAlarms().size() == 2);   // tomorrow's 14:00 and the end of the ringing

        // Destroying the service must stop the plan: the button trigger and the ringing alarm are
        // gone, and no alarm stays scheduled.
        service.destroy();
        assertNull(SubjectTriggers.getInstance().get(2));
        assertNull(Alarms.getInstance().get(4));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The SubjectEventTrigger's button shows on the home screen; pressing it fires the form node. */
    @Test
    public void homeScreenButtonFiresItsNode() throws Exception {
        lanterenXS app = lanterenXS.getInstance();
        ServiceController<SamplingService> service = startSampling(app);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothService.class));   // not running here
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The view model groups buttons by key; this study's button is under the empty key.
        List<SubjectTriggerButtonData> buttons =
                new ViewModelProvider(home).get(HomeScreenActivityViewModel.class).getButtons().getValue().get("");
        assertEquals("How do you feel?", buttons.get(0).getButtonLabel());

        // Pressing the button queues a service start carrying DESTINATION, which is then taken
        // from the queue and delivered.
        buttons.get(0).getOnClickListener().invoke();
        service.withIntent(nextStartedService(app, i -> i.hasExtra(SamplingService.DESTINATION))).startCommand(0, 2);
        await(() -> Forms.getInstance().get(5) != null);   // SubjectEventTrigger 2 fired FormAction 5
        service.destroy();
    }

    /** A node's properties declared on its superclass are set too: SensorTriggerStopSensor's data, from IntentAction. */
    @Test
    public void planSetsPropertiesANodeInherits() throws Exception {
        TestStudy.run(TestStudy.node(2, "actions.SensorTriggerStopSensor", "data", "sensor:stop"), TestStudy.edge(1, 2));
        assertEquals("sensor:stop", shadowOf(lanterenXS.getInstance()).getBroadcastIntents().stream()
                .filter(i -> "triggerapp.sensor.stop".equals(i.getAction())).findFirst().get().getDataString());
    }

    private static ServiceController<SamplingService> startSampling(lanterenXS app) throws Exception {
        // The path is relative to the test's working directory.
        new XML2DatabasePopulator().Populate(app, new File("../stubs/studyserver/study/study.xml").getPath(), app.getDbHelper());
        // isStarted is set before bootComplete, so the boot path resumes sampling instead of
        // waiting for a first start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isStarted", true).commit();
        app.couple();
        app.prepare();
        app.bootComplete();
        assertTrue(app.isSamplingRunning());

        Intent start = nextStartedService(app, i -> i.getComponent().getClassName().equals(SamplingService.class.getName()));
        ServiceController<SamplingService> service = Robolectric.buildService(SamplingService.class, start).create().startCommand(0, 1);
        // Node 2's trigger appearing shows that start command 1 ran the plan and the root started
        // its children.
        await(() -> SubjectTriggers.getInstance().get(2) != null);   // the root started the button trigger
        return service;
    }

    /** The next service the app started that is [wanted], passing over the others. */
    public static Intent nextStartedService(lanterenXS app, Predicate<Intent> wanted) {
        // Each call removes one start from the shadow's queue, so skipped starts are used up and
        // later calls see only what follows.
        Intent started = shadowOf(app).getNextStartedService();
        while (!wanted.test(started)) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds, then checks once more. A
     * condition that turns true during the last sleep therefore still passes.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
