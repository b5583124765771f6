/*
 * Exercises the plan's analysis and the control screen's upload against a StudyServer that serves
 * a temporary copy of the study. The test edits that copy's study.xml on disk through editStudy's
 * plain text replacement. Before coupling, the copy gains unisens logging and a
 * StartAnalysisAction node reached from node 1, with a URL on this server. The plan then runs and
 * is paused, and answered inserts an answer straight into the instance provider. upload, which
 * drives the control screen and returns the alert it ends with, is then pressed against a changed
 * form id, a stopped server and a server restarted with a fresh store. status reads the answer's
 * row back after each attempt.
 */
package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.lanteren.xs.android.core.activities.ControlServiceActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.services.SamplingServiceTest;
import com.lanteren.xs.android.core.services.UploadService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import studyserver.StudyServer;

/**
 * Upload against the study-server stand-in (a copy of its study, which the researcher changes): the plan's
 * StartAnalysisAction, and the control screen's upload of the plan's logs (UploadLog) and a finished answer
 * (UploadService, UploadWorker) when the server refuses the answer, then the token. The plan's upload of an
 * answer the server takes is ParticipantPathTest's. One test: WebUtil keeps the first application's root path.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Set at the start of the test and read by every helper.
     */
    private lanterenXS app;
    /**
     * The temporary copy of the study; editStudy relies on it being set before its first call.
     */
    private Path study;

    @Test
    public void thePlanAnalysesAndUploadsAndTheServersRefusalsReachTheParticipant() throws Exception {
        study = Files.createTempDirectory("study");
        Path from = Path.of("../stubs/studyserver/study");
        // walk visits each directory before its contents, so folders exist before their files are
        // copied. The first path is the root itself, whose target already exists, hence
        // REPLACE_EXISTING.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, study.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File store = Files.createTempDirectory("store").toFile();
        StudyServer server = new StudyServer(study.toFile(), store);
        // Port 0 picks a free port; the edits below need the real one.
        server.start(0);
        // The plan logs its nodes' states, and its root starts an analysis, asking with the participant's ids and server
        editStudy("<Property name=\"pinCode\" value=\"0\"/>", "<Property name=\"pinCode\" value=\"0\"/>"
                + "<Property name=\"unisensLogging\" value=\"true\"/>");
        editStudy("</FlowNodes>", "<Action id=\"7\" type=\"com.lanteren.xs.android.stdlib.sampling.actions.StartAnalysisAction\">"
                + "<Property name=\"mUrl\" value=\"http://127.0.0.1:" + server.getPort() + "/api/v2/studies/1/analysis\"/>"
                + "<Property name=\"addMetadata\" value=\"true\"/></Action></FlowNodes>");
        // Connects node 1 to the new action with id 7, so the plan's run reaches the analysis.
        editStudy("</FlowGraph>", "<FlowConnection source=\"1\" sink=\"7\"/></FlowGraph>");
        System.setProperty("doki.api.url", "http://127.0.0.1:" + server.getPort() + "/doki");
        app = (lanterenXS) RuntimeEnvironment.getApplication();
        CoupleTest.standInHost(app);
        CoupleTest.couple(app, server);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 0 is the one the couple task shows; the test waits until it is gone.
        assertTrue(ParticipantPathTest.await(() -> shadowOf(notifications).getNotification(0) == null));   // the couple task has ended
        String proband = app.getProbandInfo().probandId;

        // Started (as the control screen's Start does) with the consent the app asks for accepted, the plan runs:
        // the analysis's answer (no results sent yet) becomes a variable; paused, the plan's logs wait
        Screens.INSTANCE.grantAll(app);
        // Starting may open other activities first, so started intents are skipped until the
        // consent's.
        app.startSampling();
        Intent consent = shadowOf(app).getNextStartedActivity();
        while (!consent.getComponent().getClassName().equals(InformedConsentActivity.class.getName())) {
            consent = shadowOf(app).getNextStartedActivity();
        }
        // Called before the consent activity is built so that its Compose roots are recorded.
        Screens.INSTANCE.track();
        ParticipantPathTest.acceptConsent(Robolectric.buildActivity(InformedConsentActivity.class, consent).setup().get());
        ServiceController<SamplingService> sampling = samplingService();
        // The analysis answers asynchronously; its value lands in the results variable, which
        // reads "0" here.
        assertTrue(ParticipantPathTest.await(() -> Variables.getInstance().get("results") != null));
        assertEquals("0", Variables.getInstance().get("results").getValue());
        pause(sampling);
        // Written after the pause, so the answer waits for the control screen's upload.
        Uri instance = answered();

        // The researcher replaces the study's form: the logs reach the server, the answer is refused and stays
        editStudy("name=\"formID\" value=\"mood\"", "name=\"formID\" value=\"mood-2\"");
        String alert = upload();
        assertTrue(alert, alert.contains("Not a form of this study: mood"));
        // A refused answer keeps its row with this status, and nothing reaches the server's
        // results folder.
        assertEquals("submissionFailed", status(instance));
        assertFalse(new File(store, "results").exists());
        // The plan's logs arrive as a single archive under the proband's id, and the app's own
        // logs folder is left empty.
        File[] logs = new File(store, "logs/" + proband).listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("unisens_archive_"));
        assertEquals(0, new File(app.getLogsPath()).list().length);

        // The paused plan's device report (UpdateDeviceWorker) fails here before its request (no push token
        // without Play services) and is to run again; the server down, the answer's upload shows the connection's
        // error (UploadWorker); an upload the participant cancels ends its work (UploadService)
        assertTrue(ParticipantPathTest.await(this::deviceReportRetried));
        // Kept so the server can restart on the same port, which the app's URLs contain.
        int serverPort = server.getPort();
        server.stop();
        // With the server stopped, the upload's alert carries the connection's error text.
        String down = upload();
        assertTrue(down, down.contains("refused"));
        ActivityController<ControlServiceActivity> control = Robolectric.buildActivity(ControlServiceActivity.class).setup();
        Screens.INSTANCE.idle();
        // This time the upload service is run by hand so that its progress can be cancelled from
        // the dialog.
        control.get().findViewById(R.id.home_btn_upload).performClick();
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class,
                SamplingServiceTest.nextStartedService(app, i -> i.getComponent().getClassName().equals(UploadService.class.getName())))
                .create().startCommand(0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        upload.destroy();   // Android's part: the stopped service ends
        // The unique work named Upload is the one cancelled.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("Upload").get().get(0).getState());
        control.pause().stop().destroy();
        // Restarted on the same port for the steps that follow.
        server.start(serverPort);

        // Sampling again; then the server forgets the tokens it handed out (a new store on the same port)
        app.startSampling();
        pause(samplingService());
        int port = server.getPort();
        server.stop();
        // A fresh store on the same port: the server now knows none of the tokens given before.
        server = new StudyServer(study.toFile(), Files.createTempDirectory("store").toFile());
        server.start(port);
        // R.string.upload_some_failed formatted with "All" is the whole alert expected when
        // everything fails.
        assertEquals(app.getString(R.string.upload_some_failed, "All"), upload());
        assertEquals("submissionFailed", status(instance));
        // One log file now waits in the app's logs folder, where the earlier upload had left it
        // empty.
        assertEquals(1, new File(app.getLogsPath()).list().length);
        server.stop();
    }

    /** Whether the app's device report has run once and is to run again. */
    private boolean deviceReportRetried() {
        try {
            // get(0) throws when no such work exists; the exception is wrapped in an
            // AssertionError, so await fails at once instead of polling on.
            WorkInfo report = WorkManager.getInstance(app).getWorkInfosForUniqueWork("updateDevice").get().get(0);
            // Enqueued after one run attempt means it ran once and is waiting to run again.
            return report.getState() == WorkInfo.State.ENQUEUED && report.getRunAttemptCount() == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Android's part: the sampling service the app started is created and given its start command. */
    private ServiceController<SamplingService> samplingService() {
        assertTrue(app.isSamplingRunning());
        Intent start = SamplingServiceTest.nextStartedService(app, i -> i.getComponent().getClassName().equals(SamplingService.class.getName()));
        // A new instance each time, with start id 1.
        ServiceController<SamplingService> sampling = Robolectric.buildService(SamplingService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return sampling;
    }

    /** The participant pauses the study; Android then destroys the stopped service. */
    private void pause(ServiceController<SamplingService> sampling) {
        // The app stops sampling first, then the stopped service is destroyed.
        app.stopSampling();
        sampling.destroy();
    }

    /** A form answered and saved complete, waiting for upload. */
    private Uri answered() throws Exception {
        File answers = new File(app.getInstancesPath(), "mood_1/mood_1.xml");
        answers.getParentFile().mkdirs();
        // The instance's id attribute and the JR_FORM_ID below both say mood, the form id the
        // researcher later changes.
        Files.writeString(answers.toPath(), "<data id=\"mood\"><feeling>soso</feeling></data>");
        ContentValues values = new ContentValues();
        values.put(InstanceColumns.INSTANCE_FILE_PATH, answers.getPath());
        values.put(InstanceColumns.JR_FORM_ID, "mood");
        values.put(InstanceColumns.STATUS, "complete");
        // Returns the new row's URI, which status later reads.
        return app.getContentResolver().insert(InstanceColumns.CONTENT_URI, values);
    }

    /** Presses Upload on the control screen; returns the alert the upload ends with. */
    private String upload() throws Exception {
        ActivityController<ControlServiceActivity> control = Robolectric.buildActivity(ControlServiceActivity.class).setup();
        Screens.INSTANCE.idle();   // the first frame composes the screen's fragment
        View button = control.get().findViewById(R.id.home_btn_upload);
        // The upload button has to be enabled for the click below to mean anything.
        assertTrue(button.isEnabled());
        button.performClick();
        CoupleTest.runStartedServices(app);
        // The latest dialog right after the click is the progress dialog; the upload's alert is
        // the next dialog, so the test waits until the latest one differs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(ParticipantPathTest.await(() -> ShadowDialog.getLatestDialog() != progress));
        // The alert's message is read from the platform's message view.
        String alert = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The screen is torn down so the next upload builds a new one.
        control.pause().stop().destroy();
        return alert;
    }

    private String status(Uri instance) {
        try (Cursor c = app.getContentResolver().query(instance, null, null, null, null)) {
            // moveToFirst fails the assertion when the row is gone.
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(InstanceColumns.STATUS));
        }
    }

    private void editStudy(String from, String to) throws Exception {
        Path xml = study.resolve("study.xml");
        // Replaces every occurrence; when the text is absent the file stays unchanged.
        Files.writeString(xml, Files.readString(xml).replace(from, to));
    }
}
