/*
 * Starts the launcher the way Android finds it, with native graphics so the decor view can be
 * drawn into a bitmap, and checks where the intro leads. The first test goes through the intro of
 * a fresh install, prints the visible texts and writes target/start-screen.png. The second sets
 * the saved firstRun, isCoupled and isPrepared flags and checks which activity the intro forwards
 * to.
 */
package com.lanteren.xs.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import com.lanteren.xs.android.core.activities.ControlServiceActivity;
import com.lanteren.xs.android.core.activities.CoupleActivity;
import com.lanteren.xs.android.core.activities.HomeScreenActivity;
import com.lanteren.xs.android.core.appintro.LanterenAppIntro;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity from its
 * launcher intent; prints the texts the screen shows and saves a screenshot (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    @Test
    public void startOpensTheIntro() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test starts whatever activity is
        // declared as launcher and only later asserts it is LanterenAppIntro.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets draw render
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target, relative to the working directory; the absolute path is printed so
        // the file can be found.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);

        // Checked after the screenshot is saved, so a wrong launcher still leaves its picture
        // behind.
        assertEquals(LanterenAppIntro.class, launcher);
        assertTrue(texts.contains(app.getString(R.string.intro_welcome_title)));
        // Through the slides: Next, Next, Done; a first start is not coupled, so coupling follows.
        for (String button : new String[]{"Next", "Next", "Done"}) {
            // Buttons are found by their visible text, so these labels must match the slides'
            // buttons exactly.
            Screens.INSTANCE.clickView(root, button);
        }
        assertEquals(CoupleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Getting through the intro stores firstRun as false; the default true would be returned
        // if it were never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstRun", true));
    }

    /** After the first run the launcher goes straight on, by the saved flags lanterenXS reads. */
    @Test
    public void launcherRoutesByTheSavedState() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // firstRun false skips the slides, so each case tests only the routing.
        prefs.edit().putBoolean("firstRun", false).commit();
        // Each row holds isCoupled, isPrepared and the expected next activity: not coupled leads
        // to coupling, coupled but not prepared to the control screen, and both set to the home
        // screen.
        Object[][] cases = {
                {false, false, CoupleActivity.class},
                {true, false, ControlServiceActivity.class},
                {true, true, HomeScreenActivity.class}};
        for (Object[] c : cases) {
            // commit writes synchronously, so the intro built next reads the new flags.
            prefs.edit().putBoolean("isCoupled", (Boolean) c[0]).putBoolean("isPrepared", (Boolean) c[1]).commit();
            Activity intro = Robolectric.buildActivity(LanterenAppIntro.class).setup().get();
            assertEquals(((Class<?>) c[2]).getName(),
                    shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
            assertTrue(intro.isFinishing());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its children, so only texts on screen
        // are collected; empty texts are left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
