package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;
import com.lanteren.xs.android.core.activities.BarcodeScannerActivity;
import com.lanteren.xs.android.core.activities.ControlServiceActivity;
import com.lanteren.xs.android.core.activities.CoupleActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.ui.LanterenQRCodeReaderView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.FormsProviderAPI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import studyserver.StudyServer;

/**
 * Couple as a participant with the study-server stand-in's study (after a refused auth code; its form
 * download failing once), refresh and finish. One test in this
 * class: WebUtil keeps the root path of the first application that loads it, as the app's one process does.
 */
@RunWith(RobolectricTestRunner.class)
public class CoupleTest {
    private StudyServer server;
    private lanterenXS app;

    @Before
    public void startServer() throws Exception {
        server = new StudyServer(new File("../stubs/studyserver/study"), Files.createTempDirectory("store").toFile());
        server.start(0);
        System.setProperty("doki.api.url", "http://127.0.0.1:" + server.getPort() + "/doki");
        app = (lanterenXS) RuntimeEnvironment.getApplication();
        standInHost(app);
    }

    /**
     * Android's part: the app's own process has its package's name (where WorkManager runs work at once), the
     * phone's network is validated (as WorkManager's network constraint asks), and Firebase's session service
     * (Google's, no part of the app) binds to a messenger that takes its messages.
     */
    static void standInHost(lanterenXS app) {
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    }

    @After
    public void stopServer() {
        server.stop();
    }


    /** The scanner's camera reads a code: the text goes to the view's listener. */
    static Activity scan(String text) throws Exception {
        // A phone on silent: the scanner plays no beep (no audio here).
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        LanterenQRCodeReaderView view = scanner.findViewById(R.id.qrdecoderview);
        Field listener = LanterenQRCodeReaderView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((LanterenQRCodeReaderView.OnQRCodeReadListener) listener.get(view)).onQRCodeRead(text, new PointF[0]);
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    /** Android's part: the services the app started are created and given their start command. */
    static void runStartedServices(lanterenXS app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Lets the couple task (and the services it starts) run until the condition holds, or gives up; returns it. */
    static boolean awaitCoupling(lanterenXS app, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            runStartedServices(app);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Couples the app with the stand-in's study the way a participant does; used by the sampling tests too. */
    static void couple(lanterenXS app, StudyServer server) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity couple = Robolectric.buildActivity(CoupleActivity.class).setup().get();
        scanOn(couple, server.studyUrl());
        awaitCoupling(app, app::isPrepared);
    }

    /** Participant on the coupling screen: the scanner reads the text and hands it back to the screen. */
    static void scanOn(Activity couple, String text) throws Exception {
        couple.findViewById(R.id.coupleButtonParticipant).performClick();
        Intent scanIntent = shadowOf(couple).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanIntent.getComponent().getClassName());

        Activity scanner = scan(text);
        assertTrue(scanner.isFinishing());
        shadowOf(couple).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void participantCouplesWithTheStudyRefreshesAndFinishes() throws Exception {
        // A well-formed URL whose auth code the server refuses: the error shows, the screen stays for another scan
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity couple = Robolectric.buildActivity(CoupleActivity.class).setup().get();
        scanOn(couple, server.participantUrl("1").replaceFirst("auth=.*", "auth=Wrong"));
        TextView text = couple.findViewById(R.id.textView1);
        assertTrue(awaitCoupling(app, () -> text.getText().toString().contains("Wrong participant or auth code")));
        assertFalse(app.isCoupled());

        // The study's code, its form download failing once: coupled all the same, on to the control screen
        server.refuseNextForm = true;
        scanOn(couple, server.studyUrl());
        awaitCoupling(app, () -> couple.isFinishing());
        assertTrue(app.isPrepared());
        assertEquals(ControlServiceActivity.class.getName(), shadowOf(couple).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isCoupled());
        assertEquals("Mood Check", app.getDbHelper().getStudyDao().queryForAll().get(0).name);
        try (Cursor forms = app.getContentResolver().query(FormsProviderAPI.FormsColumns.CONTENT_URI, null,
                FormsProviderAPI.FormsColumns.JR_FORM_ID + "=?", new String[] {"mood"}, null)) {
            assertEquals(1, forms.getCount());
        }

        // Refresh, the phone turned while it runs: the study and its forms again, still one study, one form; the
        // participant's variable kept
        Variables.getInstance().get("goodDays").setValue("3");
        Activity refresh = Robolectric.buildActivity(CoupleActivity.class,
                new Intent(app, CoupleActivity.class).putExtra(CoupleActivity.REFRESH, true)).setup().recreate().get();
        assertTrue(awaitCoupling(app, () -> refresh.isFinishing()));
        assertTrue(app.isPrepared());
        assertNull(shadowOf(refresh).getNextStartedActivity());
        assertEquals("3", app.getDbHelper().getVariableDao().queryForEq("name", "goodDays").get(0).value);
        assertEquals(1, app.getDbHelper().getStudyDao().queryForAll().size());
        assertEquals(1, app.getDbHelper().getFormDao().queryForAll().size());

        app.uncouple();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isCoupled());
        assertFalse(app.isPrepared());
    }
}
