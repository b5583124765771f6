package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.media.AudioManager;
import com.lanteren.xs.android.core.activities.BarcodeScannerActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.ui.LanterenQRCodeReaderView;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import studyserver.StudyServer;
import timber.log.Timber;

/** Job 2, the rules coupling rests on: the scanner's URL shapes and a second import of the same study. */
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
    }

    @After
    public void stopServer() {
        server.stop();
        stopApp();
    }

    /** Koin outlives the test's application: its scopes are closed and Koin stopped for the next one. */
    static void stopApp() {
        Timber.uprootAll();
        KoinJavaComponent.getKoin().unloadModules(Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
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

    @Test
    public void scannerRefusesAnUrlOfAnotherShape() throws Exception {
        Activity scanner = scan("http://127.0.0.1:" + server.getPort() + "/api/v2/studies/1/forms/mood.xml");
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void secondImportOfTheSameStudyAddsNoRows() throws Exception {
        File study = new File(app.getRootPath(), "CurrentStudy.xml");
        Files.copy(new File("../stubs/studyserver/study/study.xml").toPath(), study.toPath());
        XML2DatabasePopulator populator = new XML2DatabasePopulator();
        populator.Populate(app, study.getPath(), app.getDbHelper());
        long nodes = app.getDbHelper().getFlowNodeDao().countOf();
        long forms = app.getDbHelper().getFormDao().countOf();
        populator.Populate(app, study.getPath(), app.getDbHelper());
        assertEquals(nodes, app.getDbHelper().getFlowNodeDao().countOf());
        assertEquals(forms, app.getDbHelper().getFormDao().countOf());
        assertEquals(1, app.getDbHelper().getStudyDao().countOf());
    }
}
