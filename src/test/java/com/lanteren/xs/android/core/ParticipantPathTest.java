/*
 * Runs one participant through the app under Robolectric, against a StudyServer started on a free
 * port that the app reaches through the doki.api.url system property. The app opens screens and
 * services only as intents, so the test takes each intent from the shadow application and runs it
 * by hand, using nextActivity and runStartedServices. The fields app, sampling and startId are
 * shared by the test and its helpers. sampling is built on the first SamplingService intent, and
 * every later start command, the alarm's included, goes to that same instance with a higher id.
 * await moves the main looper's clock in step with real time because the plan works on its own
 * thread; it and acceptConsent are static so UploadTest reuses them.
 */
package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CompoundButton;
import androidx.lifecycle.ViewModelProvider;
import com.lanteren.xs.android.core.activities.ControlServiceActivity;
import com.lanteren.xs.android.core.activities.CoupleActivity;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.activities.home.viewmodel.HomeScreenActivityViewModel;
import com.lanteren.xs.android.core.appintro.LanterenAppIntro;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.activities.FormEntryActivity;
import org.raltalor.collect.android.activities.FormEntryDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import studyserver.StudyServer;

/**
 * The participant's whole path against the study-server stand-in: the app starts, couples with the study, the
 * study is started on the control screen and its consent accepted, the plan runs, the home screen's button and
 * the 14:00 alarm each open the form, and the answered form reaches the server through the plan's upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantPathTest {
    /**
     * Set once at the start of the test, before any helper reads the shadow application through
     * it.
     */
    private lanterenXS app;
    /**
     * Null until runStartedServices meets the first SamplingService intent; kept afterwards so the
     * same service instance receives every later start command.
     */
    private ServiceController<SamplingService> sampling;
    /**
     * Pre-incremented before each start command to the kept sampling service, so each command
     * carries a new id as Android would give.
     */
    private int startId;

    @Test
    public void participantRunsTheStudyAndTheAnswersReachTheServer() throws Exception {
        // The server writes what it receives under this directory; the answer is later looked for
        // in its results folder.
        File store = Files.createTempDirectory("store").toFile();
        StudyServer server = new StudyServer(new File("../stubs/studyserver/study"), store);
        // Port 0 lets the server choose a free port; getPort then gives the chosen one for the URL
        // below.
        server.start(0);
        // Set before the application is touched so that every request the app builds goes to this
        // server.
        System.setProperty("doki.api.url", "http://127.0.0.1:" + server.getPort() + "/doki");
        app = (lanterenXS) RuntimeEnvironment.getApplication();
        CoupleTest.standInHost(app);
        // The finally block stops the server even when an assertion fails part way.
        try {
            // Start: the launcher's intro, then coupling
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup takes the intro through create, start and resume, so its views exist for the
            // clicks below.
            Activity intro = Robolectric.buildActivity(LanterenAppIntro.class, launch).setup().get();
            // Clicks by visible text: two presses of Next and then Done walk the intro to its end.
            for (String button : new String[] {"Next", "Next", "Done"}) {
                Screens.INSTANCE.clickView(intro.getWindow().getDecorView(), button);
            }
            // The intro only starts CoupleActivity as an intent; the coupling itself is then done
            // by CoupleTest.couple.
            assertEquals(CoupleActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            CoupleTest.couple(app, server);
            assertTrue(app.isPrepared());

            // Start on the control screen opens the consent; accepted, with the permissions granted, sampling runs
            Screens.INSTANCE.grantAll(app);
            Screens.INSTANCE.track();
            ControlServiceActivity control = Robolectric.buildActivity(ControlServiceActivity.class).setup().get();
            Screens.INSTANCE.idle();   // the first frame composes the screen's fragment
            // Each call removes one intent from the queue, so the empty body drains the screens
            // started so far; otherwise nextActivity would return one of them instead of the
            // consent.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the screens coupling opened
            }
            control.findViewById(R.id.home_btn_startpause).performClick();
            // Start works on its own thread, so nextActivity waits for the intent rather than
            // reading it at once.
            Intent consent = nextActivity();
            assertEquals(InformedConsentActivity.class.getName(), consent.getComponent().getClassName());
            acceptConsent(Robolectric.buildActivity(InformedConsentActivity.class, consent).setup().get());
            ShadowChoreographer.setPaused(false);   // Screens.track paused it for the Compose screens; the forms draw unpaused
            assertTrue(app.isSamplingRunning());
            // Running the started services creates the sampling service, which then runs the plan.
            runStartedServices();

            // The home screen's button opens the form; answered, it is saved and the plan uploads it
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, BluetoothService.class));
            HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
            // The button is reached through the view model: the first button under the
            // empty-string key, whose click listener is invoked directly.
            new ViewModelProvider(home).get(HomeScreenActivityViewModel.class).getButtons().getValue().get("")
                    .get(0).getOnClickListener().invoke();
            // The click starts services; running them lets the plan start the form's activity,
            // which nextActivity then picks up.
            runStartedServices();
            answer(nextActivity());
            File results = new File(store, "results");
            // The plan uploads asynchronously; await gives the results folder up to about 10 s to
            // appear.
            assertTrue(await(() -> results.isDirectory()));
            try (Stream<Path> files = Files.walk(results.toPath())) {
                // The first regular file found is taken as the answer; "soso" is the value that
                // answer chose by clicking So-so.
                Path instance = files.filter(Files::isRegularFile).findFirst().get();
                assertTrue(Files.readString(instance).contains("<feeling>soso</feeling>"));
            }

            // At 14:00 the alarm rings; answered from its notification, it opens the form
            Intent fixedTime = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                    .map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                    .filter(intent -> intent.getIntExtra(SamplingService.DESTINATION, 0) == 3).findFirst().get();
            // The alarm's intent is delivered by hand to the same sampling instance, with the next
            // start id.
            sampling.withIntent(fixedTime).startCommand(0, ++startId);
            // The ringing notification is the one that has actions; it is posted asynchronously,
            // so the test waits for it.
            assertTrue(await(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                    .anyMatch(n -> n.actions != null)));
            Notification ringing = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                    .filter(n -> n.actions != null).findFirst().get();
            // The first action's pending intent holds the intent it would send; the home screen is
            // built with that intent, as if the action were tapped.
            Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(ringing.actions[0].actionIntent).getSavedIntent()).setup();
            runStartedServices();
            Intent form = nextActivity();
            // The form intent carries a content URI; resolving it with the type the content
            // resolver reports for that URI checks that FormEntryActivity is the activity that
            // would open it.
            assertEquals(FormEntryActivity.class.getName(), app.getPackageManager().resolveActivity(
                    new Intent(form).setDataAndType(form.getData(), app.getContentResolver().getType(form.getData())), 0).activityInfo.name);
            // Ends the kept sampling service before the server is stopped.
            sampling.destroy();
        } finally {
            server.stop();
        }
    }

    /** Through the consent's pages, Next or Finish on each, as InformedConsentActivityTest goes. */
    public static void acceptConsent(InformedConsentActivity activity) {
        // Finish shows only as a content description on the last page, so each round clicks Finish
        // when it is shown and Next otherwise.
        String finish = activity.getString(R.string.finish_content_description);
        // Twelve rounds at most, so a consent that never finishes fails at the assertion below
        // instead of looping.
        for (int i = 0; i < 12 && !activity.isFinishing(); i++) {
            Screens.INSTANCE.click(Screens.INSTANCE.texts().contains(finish) ? finish : activity.getString(R.string.next));
        }
        assertTrue(activity.isFinishing());
    }

    /** The form opened by the plan, answered (only its first question is required) and saved complete. */
    private void answer(Intent edit) throws Exception {
        // Binding to FormEntryService returns the binder of a service set up here, so the form
        // activity's bind succeeds inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FormEntryService.class),
                Robolectric.setupService(FormEntryService.class).onBind(null));
        FormEntryActivity form = Robolectric.buildActivity(FormEntryActivity.class, edit).setup().get();
        // The form loads in the background; the looper is idled on each try until the driver
        // reports a screen, and the click below fails if none came.
        await(() -> { ShadowLooper.idleMainLooper(); return FormEntryDriver.screen(form) != null; });
        FormEntryDriver.find(FormEntryDriver.screen(form), CompoundButton.class, "So-so").performClick();
        // Going forward past the last question saves the form complete, which finishes the
        // activity.
        while (!form.isFinishing()) {
            FormEntryDriver.forward(form);
        }
        // Saving starts services, which in turn let the plan upload the answer.
        runStartedServices();
    }

    /** Android's part: each service the app started gets its start command; the sampling service is one instance. */
    private void runStartedServices() throws Exception {
        // Polls the queue again after each service has run, so services started by a service just
        // run are handled in the same call; the loop ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(SamplingService.class.getName())) {
                if (sampling == null) {
                    sampling = Robolectric.buildService(SamplingService.class, intent).create();
                }
                sampling.withIntent(intent).startCommand(0, ++startId);
            } else {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Other services get a fresh instance on each intent, always with start id 1, and
                // are not kept.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
            // Lets the work the start command posted run before the next intent is taken.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next activity the app starts (the plan starts them from its own thread). */
    private Intent nextActivity() throws InterruptedException {
        // Peeking leaves the intent in the queue while waiting; getNextStartedActivity then
        // removes it.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the main looper run and its clock go on, a frame at a time, until the condition holds (or 10 s). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give up to 10 s. The looper's clock and real time both advance,
        // because the awaited work may be on another thread; the condition is read once more after
        // the loop, so the result shows the final state.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
