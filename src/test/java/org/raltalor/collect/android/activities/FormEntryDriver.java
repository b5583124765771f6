/*
 * Test helpers that drive FormEntryActivity under Robolectric. prepareApp must run first: it
 * answers the sessions service binding, fills the database from the study XML, sets coupling info,
 * couples and prepares the app, and makes binding FormEntryService return a real service's binder.
 * register writes a form file and inserts its provider row, open starts the activity on that URI,
 * and forward and back press buttons. open, forward and back all wait by idling the main looper
 * until the screen changes.
 */
package org.raltalor.collect.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.XML2DatabasePopulator;
import com.lanteren.xs.android.core.services.formentry.FormEntryService;
import com.lanteren.xs.android.core.utils.rest.RestClient;

import org.raltalor.collect.android.provider.FormsProviderAPI.FormsColumns;
import org.raltalor.collect.android.utilities.FileUtils;
import org.raltalor.collect.android.views.ODKView;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Registers a form as the sync does and drives FormEntryActivity as a participant would. */
public final class FormEntryDriver {
    /**
     * Private, so the class is used only through its static methods.
     */
    private FormEntryDriver() {
    }

    /**
     * A prepared app, as forms open in: the stand-in's study read as CoupleTask reads it, the participant's
     * coupling (server, study, participant), then coupled and prepared; the OS's part in binding the form entry service.
     */
    static void prepareApp() throws Exception {
        lanterenXS app = lanterenXS.getInstance();
        // Firebase's session service (Google's) takes the lifecycle messages; the app bound it while starting
        ComponentName sessions = new ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService");
        // A binder for a Messenger on a plain main-looper Handler; a plain Handler's handleMessage
        // does nothing with what it receives.
        IBinder messenger = new Messenger(new Handler(Looper.getMainLooper())).getBinder();
        // Robolectric hands this binder to any bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(sessions, messenger);
        // Runs pending main-thread work so the app's binding requests are recorded before the loop
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // Only connections from the sessions package receive the binder; all others are left
            // unconnected.
            if (connection.getClass().getName().startsWith("com.google.firebase.sessions")) {
                connection.onServiceConnected(sessions, messenger);
            }
        }
        // The relative path is resolved against the test's working directory.
        new XML2DatabasePopulator().Populate(app, "../stubs/studyserver/study/study.xml", app.getDbHelper());
        // The coupling info is set before couple and prepare, which run in that order.
        app.setProbandInfo(new RestClient.ProbandInfo("token", "refresh", URI.create("http://127.0.0.1:1/"), "1", "p1"));
        app.couple();
        app.prepare();
        // The binder comes from a service Robolectric created, with onBind given a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FormEntryService.class),
                Robolectric.setupService(FormEntryService.class).onBind(null));
    }

    /** Copies the form into the app's forms folder and registers it as CoupleTask does; returns its URI. */
    static Uri register(String name, byte[] xml) throws Exception {
        File file = new File(lanterenXS.getInstance().getFormsPath(), name);
        // Files.write with no options creates the file or truncates an existing one of the same
        // name.
        Files.write(file.toPath(), xml);
        // The title, form id and submission URI read from the file fill the provider row below.
        HashMap<String, String> info = FileUtils.parseXML(file);
        ContentValues v = new ContentValues();
        v.put(FormsColumns.FORM_FILE_PATH, file.getAbsolutePath());
        v.put(FormsColumns.DISPLAY_NAME, info.get(FileUtils.TITLE));
        v.put(FormsColumns.JR_FORM_ID, info.get(FileUtils.FORMID));
        v.put(FormsColumns.SUBMISSION_URI, info.get(FileUtils.SUBMISSIONURI));
        // The returned URI identifies the new row and is what open takes.
        return lanterenXS.getInstance().getContentResolver().insert(FormsColumns.CONTENT_URI, v);
    }

    /** Opens the form with the edit intent the form action sends; returns once its first screen shows. */
    static FormEntryActivity open(Uri form) {
        Intent edit = new Intent(Intent.ACTION_EDIT, form).putExtra("ID", 1).putExtra("allowBack", true);
        // Adds the provider's MIME type so resolveActivity can match the manifest filter; the
        // activity itself is built from the untyped edit intent.
        Intent resolved = new Intent(edit).setDataAndType(form, lanterenXS.getInstance().getContentResolver().getType(form));
        assertEquals(FormEntryActivity.class.getName(), lanterenXS.getInstance().getPackageManager()
                .resolveActivity(resolved, 0).activityInfo.name);
        // setup runs the activity through creation, start and resume before the wait.
        FormEntryActivity activity = Robolectric.buildActivity(FormEntryActivity.class, edit).setup().get();
        // The form loads asynchronously, so the wait lasts until its first ODKView is current.
        waitUntil(() -> activity.mCurrentView instanceof ODKView);
        return activity;
    }

    public static ODKView screen(FormEntryActivity activity) {
        // Throws ClassCastException if the current view is not an ODKView.
        return (ODKView) activity.mCurrentView;
    }

    /** Presses the forward button and lets the screen change or the save finish. */
    public static void forward(FormEntryActivity activity) {
        View before = activity.mCurrentView;
        assertTrue(activity.forwardButton.performClick());
        // Any of the three ends the wait; the hidden progress check covers a press that keeps the
        // same view.
        waitUntil(() -> activity.mCurrentView != before || activity.isFinishing()
                || activity.progress.getVisibility() != View.VISIBLE);
    }

    /** Presses the back button and lets the previous screen show. */
    public static void back(FormEntryActivity activity) {
        View before = activity.mCurrentView;
        assertTrue(activity.backButton.performClick());
        // Back waits only for a different view.
        waitUntil(() -> activity.mCurrentView != before);
    }

    static void waitUntil(BooleanSupplier done) {
        // The deadline uses the wall clock and allows 10 s in total.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // Idling runs posted main-thread work before each check, and the sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The first view of the given type under root (depth first) showing the text (any when null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // A match needs the type and, when text is given, a TextView whose text equals it exactly;
        // a non-TextView type never matches a non-null text.
        if (type.isInstance(root) && (text == null
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Children are searched in order, depth first, and the first match found is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
