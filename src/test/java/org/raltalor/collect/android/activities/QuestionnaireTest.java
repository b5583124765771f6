package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.raltalor.collect.android.activities.FormEntryDriver.find;
import static org.raltalor.collect.android.activities.FormEntryDriver.forward;
import static org.raltalor.collect.android.activities.FormEntryDriver.screen;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.CompoundButton;
import androidx.preference.PreferenceManager;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.sampling.FlowManager;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.stdlib.itemformats.LikertItem;
import com.lanteren.xs.android.stdlib.itemformats.NumberItem;
import com.lanteren.xs.android.stdlib.itemformats.SelectOneItem;
import com.lanteren.xs.android.stdlib.itemformats.TextItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** A questionnaire opened by its edit intent, answered through its items and saved as an instance. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        FormEntryDriver.prepareApp();
        resolver = lanterenXS.getInstance().getContentResolver();
    }

    /** The study's mood form: a required choice, a Likert scale, a visual analogue scale and a text. */
    @Test
    public void formIsAnsweredThroughItsItemsAndSavedAsAnInstance() throws Exception {
        Uri form = FormEntryDriver.register("mood.xml",
                Files.readAllBytes(Paths.get("../stubs/studyserver/study/forms/mood.xml")));
        FormEntryActivity activity = FormEntryDriver.open(form);

        SelectOneItem feeling = (SelectOneItem) screen(activity).getWidgets().get(0);
        forward(activity); // required: refused while empty
        assertEquals(feeling, screen(activity).getWidgets().get(0));
        find(feeling, CompoundButton.class, "So-so").performClick();
        forward(activity);

        LikertItem stress = (LikertItem) screen(activity).getWidgets().get(0);
        find(stress, Button.class, "4").performClick();
        forward(activity);
        assertEquals("How awake are you?", screen(activity).getWidgets().get(0).getLabel());
        forward(activity);
        TextItem text = (TextItem) screen(activity).getWidgets().get(0);
        find(text, EditText.class, null).setText("Reading");
        forward(activity);

        assertTrue(activity.isFinishing());
        String xml = savedInstance(InstanceProviderAPI.STATUS_COMPLETE);
        assertTrue(xml, xml.contains("<feeling>soso</feeling><stress>4</stress>"));
        assertTrue(xml, xml.contains("<activity>Reading</activity>"));
    }

    /** A constraint refuses an answer (the form stays, nothing is kept); a form left unfinished is saved incomplete, off the main thread. */
    @Test
    public void refusedAnswerIsNotKeptAndAnAbandonedFormIsSavedIncomplete() throws Exception {
        Uri form = FormEntryDriver.register("limits.xml", ("<h:html xmlns='http://www.w3.org/2002/xforms' xmlns:h='http://www.w3.org/1999/xhtml'>"
                + "<h:head><h:title>Limits</h:title><model><instance><limits id='limits'><cups/><note/></limits></instance>"
                + "<bind nodeset='/limits/cups' type='int' constraint='. &lt; 10' jr:constraintMsg='Fewer than 10' xmlns:jr='http://openrosa.org/javarosa'/>"
                + "<bind nodeset='/limits/note' type='string'/></model></h:head><h:body>"
                + "<input ref='/limits/cups' appearance='com.lanteren.xs.android.stdlib.itemformats.NumberItem'><label>Cups</label></input>"
                + "<input ref='/limits/note'><label>Note</label></input></h:body></h:html>").getBytes(StandardCharsets.UTF_8));
        FormEntryActivity activity = FormEntryDriver.open(form);

        NumberItem cups = (NumberItem) screen(activity).getWidgets().get(0);
        find(cups, EditText.class, null).setText("12");
        forward(activity);
        assertEquals(cups, screen(activity).getWidgets().get(0));
        assertNull(activity.getFormController().getQuestionPrompt().getAnswerValue());

        find(cups, EditText.class, null).setText("3");
        forward(activity);
        assertEquals("Note", screen(activity).getWidgets().get(0).getLabel());
        assertFalse(activity.isFinishing());

        // the form's node ends the unfinished form: the form entry service saves it, while the disk is
        // busy too, without holding up the main thread
        CountDownLatch disk = new CountDownLatch(1);
        AtomicBoolean diskFreedByTheTest = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                diskFreedByTheTest.set(disk.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException ignored) {
            }
        });
        FormEntryService service = Robolectric.buildService(FormEntryService.class, new Intent().putExtra(FormEntryService.SAVE, true)
                .putExtra(FormEntryService.URL, form.toString())).create().startCommand(0, 1).get();
        disk.countDown();
        FormEntryDriver.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(diskFreedByTheTest.get());
        String xml = savedInstance(InstanceProviderAPI.STATUS_INCOMPLETE);
        assertTrue(xml, xml.contains("<cups>3</cups>"));
    }

    /** Sampling stops with the form node's form unanswered and not open: the node's close request closes it, not opens it. */
    @Test
    public void theFormNodeClosesItsFormWhenSamplingStops() throws Exception {
        lanterenXS app = lanterenXS.getInstance();
        Form mood = app.getDbHelper().getFormDao().queryForAll().get(0);   // the study's form, registered and linked as CoupleTask does
        mood.uri = FormEntryDriver.register("mood.xml", Files.readAllBytes(Paths.get("../stubs/studyserver/study/forms/mood.xml"))).toString();
        app.getDbHelper().getFormDao().update(mood);
        FlowManager flow = new FlowManager(app, app.getDbHelper());
        flow.init();
        flow.start();
        flow.broadcastIntent(app.getIntentToFlowNode(app, 2), 2);   // the home screen's button fires form node 5
        shadowOf(app).getNextStartedActivity();   // the form it opened, left by the participant
        flow.stop();
        assertTrue(Robolectric.buildActivity(FormEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().isFinishing());
    }

    /** Sampling starts: the app asks for the permissions its forms' items need, each form's file read and closed (FormUtil). */
    @Test
    public void samplingAsksForThePermissionsOfTheFormsItems() throws Exception {
        File media = new File(lanterenXS.getInstance().getFormsPath(), "media.xml");
        try (InputStream in = getClass().getResourceAsStream("/forms/media.xml")) {
            FormEntryDriver.register(media.getName(), in.readAllBytes());
        }
        lanterenXS.getInstance().startSampling();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(lanterenXS.getInstance()).getString("permissions", "")
                .contains(Manifest.permission.RECORD_AUDIO));   // an AudioItem's
        for (File fd : new File("/proc/self/fd").listFiles()) {   // the files this process holds open
            assertNotEquals(media.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    private String savedInstance(String status) throws Exception {
        try (Cursor c = resolver.query(InstanceColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(status, c.getString(c.getColumnIndexOrThrow(InstanceColumns.STATUS)));
            return new String(Files.readAllBytes(new File(c.getString(c.getColumnIndexOrThrow(InstanceColumns.INSTANCE_FILE_PATH))).toPath()),
                    StandardCharsets.UTF_8);
        }
    }
}
