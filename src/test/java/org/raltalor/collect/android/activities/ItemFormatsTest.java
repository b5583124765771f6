/*
 * Runs each item format as one question of a small test form and answers it the way a participant
 * would, then checks the single saved instance's XML and the app's stored values. A test copies
 * media, opens the form from the test resources through FormEntryDriver, acts on the first widget
 * of each screen with synthetic clicks and touches, and moves on with forward. After every action
 * the main looper is idled so posted work runs; idleFor also moves Robolectric's clock. Items that
 * start another activity are answered with answer or runTest, which take the next intent started
 * for a result, so each must follow the click that started it.
 */
package org.raltalor.collect.android.activities;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.raltalor.collect.android.activities.FormEntryDriver.back;
import static org.raltalor.collect.android.activities.FormEntryDriver.find;
import static org.raltalor.collect.android.activities.FormEntryDriver.forward;
import static org.raltalor.collect.android.activities.FormEntryDriver.screen;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;

import com.andrognito.patternlockview.PatternLockView;
import com.github.ogapants.playercontrolview.PausePlayButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.dao.Dao;
import com.lanteren.xs.android.cognition.dualnback.DualNBack;
import com.lanteren.xs.android.cognition.pvt.PVT;
import com.lanteren.xs.android.cognition.sart.SART;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.activities.VideoPlaybackActivity;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StaticLocation;
import com.lanteren.xs.android.core.forms.QuestionWidget;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.ui.Slider;
import com.lanteren.xs.android.stdlib.itemformats.DisplayGamificationScoreItem;
import com.lanteren.xs.android.stdlib.itemformats.MediListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.provider.InstanceProviderAPI;
import org.raltalor.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import org.raltalor.collect.android.utilities.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Each item format as a question of a small form, answered as the participant does and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded and drawn: the colour picker reads a pixel
public class ItemFormatsTest {
    @Before
    public void setUp() throws Exception {
        // saved() expects exactly one instance, so each test relies on starting from the app
        // FormEntryDriver prepares.
        FormEntryDriver.prepareApp();
    }

    /** Text (its answer also kept as a mutable value), decimal, number picker, colour picker, image marker. */
    @Test
    public void freeInput() throws Exception {
        // The media must be in place before open, so that the form finds the image when it loads.
        media("free-input", "swatch.png", swatch());
        FormEntryActivity a = open("free-input");

        // setText sends no key events; the answer is taken from the field only when forward leaves
        // the screen, which is why the variable is read after it.
        find(item(a), EditText.class, null).setText("Hello");
        forward(a);
        assertEquals("Hello", Variables.getInstance().get("lastText").getValue());
        find(item(a), EditText.class, null).setText("-2.5");
        forward(a);
        NumberPicker picker = find(item(a), NumberPicker.class, null);
        assertEquals(5, picker.getValue()); // the default, within minimum and maximum
        assertEquals(10, picker.getMaxValue());
        // Set in code, inside the picker's range of 0 to 10 checked above.
        picker.setValue(7);
        forward(a);
        tap(find(item(a), ImageView.class, null), 0.5f, 0.5f); // the colour image, 336699 all over
        forward(a);
        // The tap lands at half the width and a quarter of the height, so the saved marker is
        // [0.5,0.25], the fractions themselves.
        tap(find(item(a), ImageView.class, null), 0.5f, 0.25f);
        forward(a);

        // contains checks the answers as adjacent elements, so it also fixes their order in the
        // instance.
        String xml = saved();
        assertTrue(xml, xml.contains("<text>Hello</text><decimal>-2.5</decimal><picker>7</picker>"
                + "<colour>#336699</colour><marker>[0.5,0.25]</marker>"));
    }

    /** Date (its default), time, date and time, and an event added in the calendar, kept for the calendar trigger. */
    @Test
    public void datesAndTimes() throws Exception {
        FormEntryActivity a = open("dates");
        // Leaves the date item untouched, so the form's default date is what gets saved.
        forward(a);
        TimePicker time = find(item(a), TimePicker.class, null);
        time.setHour(14);
        time.setMinute(30);
        forward(a);
        // Calendar months count from zero, so the DECEMBER constant is passed and the saved moment
        // shows the month one higher.
        find(item(a), DatePicker.class, null).updateDate(2024, Calendar.DECEMBER, 24);
        time = find(item(a), TimePicker.class, null);
        time.setHour(18);
        time.setMinute(5);
        forward(a);

        // the participant adds an event for tomorrow, 10:00 to 10:30
        click(find(item(a), FloatingActionButton.class, null));
        // The click has just shown the entry dialog, so it is the latest dialog.
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.calendar_item_title)).setText("Dentist");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only ACTION_DOWN is sent: the date field opens its picker on the press, and the cast on
        // the next line depends on that.
        touch(entry.findViewById(R.id.calendar_item_date), MotionEvent.ACTION_DOWN, 0, 0);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Tomorrow is taken from the real clock, so the event's date varies from run to run; only
        // its title is asserted.
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(day.getButton(DialogInterface.BUTTON_POSITIVE));
        // Each row is {field id, hour, minute}; the same press-then-confirm steps set the start
        // and the end time.
        for (int[] at : new int[][]{{R.id.calendar_item_start_time, 10, 0}, {R.id.calendar_item_end_time, 10, 30}}) {
            touch(entry.findViewById(at[0]), MotionEvent.ACTION_DOWN, 0, 0);
            TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
            hour.updateTime(at[1], at[2]);
            click(hour.getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // Confirming the entry dialog adds the event to the item before forward saves it.
        click(entry.getButton(DialogInterface.BUTTON_POSITIVE));
        forward(a);

        String xml = saved();
        assertTrue(xml, xml.contains("<day>2024-03-15</day><hour>14:30:00"));
        assertTrue(xml, xml.contains("<moment>2024-12-24T18:05:00"));
        // (?s) lets .* cross line breaks, because the event is saved as a JSON object that may
        // span lines around the title.
        assertTrue(xml, xml.matches("(?s).*<event>\\{.*Dentist.*</event>.*"));
        // The same event also goes into CAL_EVENT_LIST, which the check here finds by its title.
        assertTrue(Variables.getInstance().get("CAL_EVENT_LIST").getValue().contains("Dentist"));
    }

    /** Select one (advancing by itself once chosen), select many, the visual analogue scales and the EQ-5D scale. */
    @Test
    public void choicesAndScales() throws Exception {
        FormEntryActivity a = open("choices");
        // No forward follows: choosing "Yes" moves the form on by itself, which the next label
        // proves.
        click(find(item(a), CompoundButton.class, "Yes"));
        assertEquals("Many", item(a).getLabel());
        click(find(item(a), CompoundButton.class, "Red"));
        click(find(item(a), CompoundButton.class, "Blue"));
        forward(a);
        // the scale's labels in one row, start left of end, the neutral label hidden without a text
        TextView calm = find(item(a), TextView.class, "Calm");
        // The start label must end at or left of where the end label begins, so both sit in one
        // row.
        assertTrue(calm.getRight() <= find(item(a), TextView.class, "Tense").getLeft()
                && item(a).findViewById(R.id.neutral_label).getVisibility() == View.GONE);
        tap(find(item(a), ComposeView.class, null), 0.5f, 0.5f); // the middle of the line
        forward(a);
        back(a); // back to the scale and on again: its saved answer stays
        forward(a);
        // A tap at 0.9 of the width; the assertion accepts 90 to 99, so the rounding of the touch
        // position doesn't matter.
        tap(find(item(a), Slider.class, null), 0.9f, 0.5f);
        forward(a);
        tap(item(a).findViewById(R.id.scale), 0.5f, 0.25f); // a quarter down the scale from 100
        forward(a);

        String xml = saved();
        // The eq5d value is 75 because a tap a quarter of the way down a scale that starts at 100
        // gives 100 - 25.
        assertTrue(xml, xml.matches("(?s).*<one>yes</one><many>red blue</many><vas>50</vas><vasImage>9\\d</vasImage><eq5d>75</eq5d>.*"));
    }

    /** A pattern drawn wrong, then right; a medicine added and its dose taken; a sleep log; a reaction time; a stop watch. */
    @Test
    public void tasksAndLogs() throws Exception {
        FormEntryActivity a = open("tasks");
        View lock = find(item(a), PatternLockView.class, null);
        draw(lock, 3, 5); // 4-5-6
        draw(lock, 0, 2); // 1-2-3, the pattern asked for
        // The pattern answer appears only after the drawing is handled, so the test waits for it
        // before going forward.
        FormEntryDriver.waitUntil(() -> item(a).getAnswer() != null);
        forward(a);

        // The add button opens the medicine dialog, read next as the latest dialog.
        click(item(a).findViewById(R.id.addButton));
        AlertDialog medicine = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) medicine.findViewById(R.id.mediName)).setText("Ibuprofen");
        ((EditText) medicine.findViewById(R.id.mediDose)).setText("400 mg");
        ((Spinner) medicine.findViewById(R.id.mediType)).setSelection(MediListItem.MEDI_LIST_TYPE_DROPS);
        click(medicine.getButton(DialogInterface.BUTTON_POSITIVE));
        ListView list = item(a).findViewById(R.id.mediListView);
        // A click on the first row, whose view the adapter builds here, opens the dialog for the
        // dose taken; idle lets it show.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) taken.findViewById(R.id.mediTaken)).setValue(3);
        click(taken.getButton(DialogInterface.BUTTON_POSITIVE));
        forward(a);

        // The parent of the hour's label is that hour's row; its second child is the toggle that
        // each click moves one state on.
        View three = (View) find(item(a), TextView.class, "03:00\u201304:00").getParent();
        // Two clicks on the 03:00 hour step it from 0 to 2, so the saved states hold 2 at index 3
        // and 0 for the hours before.
        click(((ViewGroup) three).getChildAt(1)); // in bed
        click(((ViewGroup) three).getChildAt(1)); // asleep
        // Starts timing just before the reaction item appears, so the elapsed time below bounds
        // what the item can measure.
        long start = System.nanoTime();
        forward(a);
        Thread.sleep(300); // the reaction time runs on the real clock
        forward(a);
        // most is the real milliseconds since the item appeared; the saved reaction time must lie
        // between 300 and this.
        long most = (System.nanoTime() - start) / 1_000_000;

        // The same button starts and stops the stop watch.
        View stopWatch = item(a).findViewById(R.id.fab);
        click(stopWatch);
        TextView seconds = item(a).findViewById(R.id.timerSeconds);
        // Stops once the shown seconds reach "02", so the saved time is 00:02.
        FormEntryDriver.waitUntil(() -> seconds.getText().toString().equals("02"));
        click(stopWatch);
        forward(a);

        String xml = saved();
        // Both attempts are kept in order, each with its dot history and whether it matched.
        assertTrue(xml, xml.contains("\"history\":\"456\",\"correctPattern\":false}"));
        assertTrue(xml, xml.contains("\"history\":\"123\",\"correctPattern\":true}]</pattern>"));
        assertTrue(xml, xml.contains("<medication>[{\"name\":\"Ibuprofen\",\"dose\":\"400 mg\",\"type\":1,\"taken\":3}]</medication>"));
        assertTrue(xml, xml.contains("<sleep>{\"states\":[0,0,0,2,0,"));
        Matcher reaction = Pattern.compile("<reaction>(\\d+)</reaction><timer>00:02</timer>").matcher(xml);
        assertTrue(xml, reaction.find() && Integer.parseInt(reaction.group(1)) >= 300 && Integer.parseInt(reaction.group(1)) <= most);
    }

    /** Two static places, as Log Static Location stores them, each labelled with the study's tags and saved by name. */
    @Test
    public void staticPlacesAreLabelled() throws Exception {
        // The tags the place item offers as choices, one check box per tag.
        Variable.getOrCreateVariable("staticLocationsTags", "String", "[\"Home\",\"Work\",\"Gym\"]");
        Dao<StaticLocation, Integer> places = lanterenXS.getInstance().getDbHelper().getStaticLocationDao();
        // Each row is {hour, minute}; the hour also shifts the latitude so the places differ, e.g.
        // 52.3 + 9 / 100 = 52.39 and 52.3 + 14 / 100 = 52.44.
        for (int[] at : new int[][]{{9, 20}, {14, 53}}) {
            StaticLocation place = new StaticLocation();
            place.setLatitude(52.3 + at[0] / 100.0);
            place.setLongitude(4.9);
            place.setAccuracy(10f);
            place.setRadius(100);
            Calendar stored = Calendar.getInstance();
            stored.set(2026, Calendar.DECEMBER, 14, at[0], at[1]);
            place.setTimeStamp(stored.getTimeInMillis());
            // The places are stored in this order; the assertion below expects them to get ids 1
            // and 2 in it.
            places.createOrUpdate(place);
        }
        FormEntryActivity a = open("places");
        TextView time = item(a).findViewById(R.id.label_new_static_location_time);
        assertEquals("Monday, 14. December 09:20", time.getText().toString());
        // Next stays disabled until a tag is chosen for the shown place.
        assertFalse(item(a).findViewById(R.id.label_new_static_location_next).isEnabled());
        QuestionWidget first = item(a);
        forward(a); // no place named: refused
        assertEquals(first, item(a));

        click(find(item(a), CompoundButton.class, "Home"));
        // Next moves to the second place in the same widget, so the same time label now shows its
        // stored time.
        click(item(a).findViewById(R.id.label_new_static_location_next));
        assertEquals("Monday, 14. December 14:53", time.getText().toString());
        click(find(item(a), CompoundButton.class, "Work"));
        // Two tags on one place are saved as one name joined by ";".
        click(find(item(a), CompoundButton.class, "Gym"));
        forward(a);

        String xml = saved();
        assertTrue(xml, xml.matches("(?s).*<places>\\[\\{\"id\":1,\"name\":\"Home\".*\\{\"id\":2,\"name\":\"Work;Gym\".*</places>.*"));
        // The chosen names are also written back to the stored places, in id order.
        assertEquals("Home Work;Gym", places.queryForAll().stream().map(StaticLocation::getName).collect(Collectors.joining(" ")));
    }

    /** SART, PVT and dual n-back: each item starts its test, which runs to its end and returns its result. */
    @Test
    public void cognitiveTests() throws Exception {
        FormEntryActivity a = open("cognitive");
        runTest(a, SART.class, test -> { // nobody presses: every digit but 3 is missed; a call pauses the test once
            press(test);
            // A pause and resume in the middle of the test, as when a call comes in.
            getInstrumentation().callActivityOnPause(test);
            getInstrumentation().callActivityOnResume(test);
            // Moves the looper's clock on far enough for the whole test to run with no further
            // input.
            idleFor(300_000);
            press(test);
        });
        forward(a);
        runTest(a, PVT.class, test -> { // the participant presses 250 ms after the stimulus (a counter from 0) shows
            TextView counter = (TextView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
            // Steps the clock 1 ms at a time until the counter first shows "0", the moment the
            // stimulus appears.
            while (!"0".contentEquals(counter.getText())) {
                idleFor(1);
            }
            // Robolectric's clock moves exactly, so the press comes 250 ms after the stimulus and
            // the saved mean reaction time is exactly 250.
            idleFor(250);
            press(test);
            // Lets the test run on to its end and finish.
            idleFor(2_000);
        });
        forward(a);
        runTest(a, DualNBack.class, test -> { // the device's speech engine gets ready; nobody presses
            // The shadow engine never reports that it is ready by itself, so its init listener is
            // called here with SUCCESS.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            idleFor(30_000);
        });
        forward(a);

        String xml = saved();
        assertTrue(xml, xml.contains("\"omissionErrors\":200,\"commissionError\":0,\"errorSum\":200,\"correct\":25"));
        assertTrue(xml, xml.contains("\"meanReactionTime\":250"));
        assertTrue(xml, xml.contains("\"trials\":20,\"positionHits\":0"));
    }

    /** Display items; then media capture and external apps, each through the intent it starts and the result it gets. */
    @Test
    public void displayCaptureAndExternalApps() throws Exception {
        media("media", "swatch.png", swatch());
        // The bytes are never decoded: the media info provider below gives every source its
        // duration.
        media("media", "tone.wav", new byte[64]);
        // Every media source reports 5000 ms of duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5_000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage and media store
        File storage = Environment.getExternalStorageDirectory();
        // Each file holds its own relative path as text, so a copy of it in the instance folder
        // shows which file was copied.
        for (String file : new String[]{"Pictures/faces/smile.jpg", "Movies/clip.mp4", "DCIM/pick.jpg", "log.txt"}) {
            write(new File(storage, file), file);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The display item shows this value, saved as <shown>calm</shown>.
        Variable.getOrCreateVariable("mood", "String", "").setValue("calm");
        lanterenXS app = lanterenXS.getInstance();
        // Camera and video reading are granted up front; RECORD_AUDIO is not, so the audio item
        // must ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO);
        FormEntryActivity a = open("media");

        assertEquals("Welcome", item(a).getLabel());
        forward(a);
        forward(a);
        forward(a);
        // The random number is shown and also kept in UsedRandomNumbers as a list; parseInt drops
        // leading zeros, so "042" is kept as [42].
        String number = item(a).getAnswer().getDisplayText();
        assertTrue(number, number.matches("\\d{3}") && Variables.getInstance().get("UsedRandomNumbers").getValue().equals("[" + Integer.parseInt(number) + "]"));
        forward(a);
        forward(a);
        click(find(item(a), CardView.class, null)); // plays the video from the device's media
        // The player returns the position it reached, saved as <video>0.5</video>.
        Intent video = answer(a, Activity.RESULT_OK, new Intent().putExtra("position", 0.5));
        assertEquals(VideoPlaybackActivity.class.getName(), video.getComponent().getClassName());
        forward(a);
        // The page URL must carry the participant's id as its last parameter.
        String page = shadowOf(find(item(a), WebView.class, null)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1/info?server=") && page.endsWith("&participantId=" + app.getProbandInfo().probandId));
        forward(a);
        // Showing the score item stores the variable that keeps when the score was last seen.
        assertTrue(Variables.getInstance().get(DisplayGamificationScoreItem.KEY_LAST_SEEN_VARIABLE) != null);
        forward(a);
        click(find(item(a), PausePlayButton.class, null));
        // Plays for 1.5 s of looper time; the saved time played is asserted as 1500 to 1599.
        idleFor(1_500);
        forward(a);
        idleFor(1_000); // the first play after 1 s; the time listened runs on the real clock
        Thread.sleep(1_100);
        forward(a);
        // The item's answer is set only after it finishes its plays, so the test waits before
        // going forward.
        FormEntryDriver.waitUntil(() -> item(a).getAnswer() != null);
        forward(a);

        click(find(item(a), CardView.class, null)); // the card asking for the microphone
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO); // the participant allows it in the system's dialog
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        // The result carries the platform's permission result extras; the assertion checks that
        // the started request asked for RECORD_AUDIO alone.
        assertArrayEquals(microphone, answer(a, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", microphone)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}))
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        click(find(item(a), CardView.class, null)); // record
        // Records for one second of looper time before stopping.
        idleFor(1_000);
        click(find(item(a), CardView.class, null)); // stop
        forward(a);
        click(find(item(a), CardView.class, null)); // the camera writes where the item asks it to
        // The file must exist before the result arrives: the camera's result carries no data and
        // the item reads the file it named.
        write(new File(app.getTmpImagePath(), "tmp.jpg"), "photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, Activity.RESULT_OK, null).getAction());
        forward(a);
        click(find(item(a), CardView.class, null));
        // The gallery's result names the picked file; the item copies it into the instance folder.
        answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(storage, "DCIM/pick.jpg"))));
        forward(a);
        click(find(item(a), CardView.class, null));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, answer(a, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(storage, "Movies/clip.mp4")))).getAction());
        forward(a);
        click(find(item(a), CardView.class, null));
        // The scanner returns its code in the SCAN_RESULT extra, saved as <code>.
        answer(a, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        forward(a);
        click(find(item(a), CardView.class, null));
        // The external app's "value" extra is saved as it stands under <external>.
        Intent diary = answer(a, Activity.RESULT_OK, new Intent().putExtra("value", "{\"entries\":2}"));
        assertEquals("com.example.diary.OPEN", diary.getAction());
        assertEquals("{\"mode\": 1}", diary.getStringExtra("XS_config"));
        assertEquals(app.getProbandInfo().probandId, diary.getStringExtra("XS_participantId"));
        forward(a);
        click(find(item(a), CardView.class, null));
        // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one.
        ArrayList<Uri> logs = new ArrayList<>(List.of(Uri.fromFile(new File(storage, "log.txt"))));
        assertEquals("com.neurobs.presentation.LANTEREN_XS", answer(a, Activity.RESULT_OK,
                new Intent().putExtra("data", "{\"score\":7}").putParcelableArrayListExtra("file_uris", logs)).getAction());
        forward(a);

        String xml = saved();
        // Files the items copied sit next to the instance file, in its folder.
        File instance = new File(a.getInstancePath()).getParentFile();
        // <page /> and <score /> are empty because those display items save no answer.
        assertTrue(xml, xml.matches("(?s).*<note /><shown>calm</shown><image>[^<]*/media-media/swatch.png</image><number>" + number
                + "</number><word>Maple</word><video>0.5</video><page /><score /><played>15\\d\\d</played><repeated>[1-9]</repeated>"
                + "<picture>smile.jpg</picture>.*"));
        // The groups are, in order, the file names of the voice recording, photo, chosen picture,
        // video clip and zipped presentation logs.
        Matcher files = Pattern.compile("<voice>(\\d+\\.3gpp)</voice><photo>(\\d+\\.jpg)</photo><chosen>(\\d+\\.jpg)</chosen>"
                + "<clip>(\\d+\\.mp4)</clip><code>4006381333931</code><external>\\{\"entries\":2}</external>"
                + "<presentation>\\{\"score\":7,\"lanterenXS_File\":\"(\\d+\\.zip)\"}</presentation>").matcher(xml);
        assertTrue(xml, files.find());
        // Each copy holds the text of its source: the photo written as "photo", and the picked and
        // recorded files their own paths.
        assertEquals("photo DCIM/pick.jpg Movies/clip.mp4", read(new File(instance, files.group(2))) + " "
                + read(new File(instance, files.group(3))) + " " + read(new File(instance, files.group(4))));
        assertTrue(new File(instance, files.group(5)).length() > 0); // the presentation's logs, zipped
    }

    // ---- the participant's hands and the app's files

    private static void click(View v) {
        // Idles after the click so work the click posts has run before the test looks again.
        v.performClick();
        idle();
    }

    /** The picture an item takes from the form's media: 40 x 40 pixels of colour 336699. */
    private static byte[] swatch() {
        // An opaque ARGB_8888 bitmap filled with one colour, so a tap anywhere on it reads the
        // same pixel.
        Bitmap swatch = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        swatch.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixel keeps the exact colour.
        swatch.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The app the item started answers; returns the intent that started it. */
    private static Intent answer(FormEntryActivity a, int resultCode, Intent result) {
        // Takes the oldest intent started for a result and not yet taken, so each call handles the
        // next activity the form started.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Delivers the code and intent to the activity's onActivityResult, as if the started app
        // had ended.
        shadowOf(a).receiveResult(started, resultCode, result);
        idle();
        return started;
    }

    /** The test the item started runs as the participant takes it, then hands its result back to the form. */
    private static void runTest(FormEntryActivity a, Class<? extends Activity> test, Consumer<Activity> participant) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(test.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume with the intent the form sent, so the test sees the
        // extras the item gave it.
        Activity running = Robolectric.buildActivity(test, started).setup().get();
        participant.accept(running);
        // The participant's actions must have brought the test to its end, or its result would be
        // incomplete.
        assertTrue(running.isFinishing());
        // Hands back the code and intent the test set itself, not made-up ones.
        shadowOf(a).receiveResult(started, shadowOf(running).getResultCode(), shadowOf(running).getResultIntent());
        idle();
    }

    private static void press(Activity test) {
        // Down and up share one time at pixel (10, 10): an instant press anywhere in the test's
        // window.
        long now = SystemClock.uptimeMillis();
        test.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        test.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Draws from one dot to another (dots 0 to 8, row by row); the line takes the dots it passes. */
    private static void draw(View lock, int from, int to) {
        // Dot n sits in column n % 3 and row n / 3, at the centre of its third; dot 3 is at (0.5 /
        // 3, 1.5 / 3), a sixth of the way across and halfway down.
        touch(lock, MotionEvent.ACTION_DOWN, (from % 3 + 0.5f) / 3, (from / 3 + 0.5f) / 3);
        touch(lock, MotionEvent.ACTION_MOVE, (to % 3 + 0.5f) / 3, (to / 3 + 0.5f) / 3);
        touch(lock, MotionEvent.ACTION_UP, (to % 3 + 0.5f) / 3, (to / 3 + 0.5f) / 3);
    }

    /** Puts a file into the form's media folder (jr://images, jr://audio), as the sync does. */
    private static void media(String form, String name, byte[] data) throws Exception {
        // The media folder is derived from the path the form's file has in the forms folder.
        File folder = new File(FileUtils.getFormMediaPath(new File(lanterenXS.getInstance().getFormsPath(), form + ".xml").getPath()));
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), data);
    }

    private static void write(File file, String text) throws IOException {
        // Creates the missing folders first, since Files.write doesn't.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private FormEntryActivity open(String form) throws Exception {
        // Reads the form from the test resources, registers it under the same name and opens it.
        try (InputStream in = getClass().getResourceAsStream("/forms/" + form + ".xml")) {
            return FormEntryDriver.open(FormEntryDriver.register(form + ".xml", in.readAllBytes()));
        }
    }

    private static QuestionWidget item(FormEntryActivity a) {
        // The test forms show one item per screen, so the first widget is the current item.
        return screen(a).getWidgets().get(0);
    }

    private static void tap(View v, float fx, float fy) {
        touch(v, MotionEvent.ACTION_DOWN, fx, fy);
        touch(v, MotionEvent.ACTION_UP, fx, fy);
    }

    private static void touch(View v, int action, float fx, float fy) {
        long now = SystemClock.uptimeMillis();
        // The fractions are scaled by the view's current size, so the view must be laid out; a
        // view of size 0 gets every touch at (0, 0).
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() * fx, v.getHeight() * fy, 0));
        idle();
    }

    private static void idle() {
        // Runs every task already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the clock on by ms and runs every task that falls due along the way, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The one saved instance, complete. */
    private static String saved() throws Exception {
        // Reads every instance and asserts there is exactly one, marked complete.
        try (Cursor c = lanterenXS.getInstance().getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(InstanceProviderAPI.STATUS_COMPLETE, c.getString(c.getColumnIndexOrThrow(InstanceColumns.STATUS)));
            return read(new File(c.getString(c.getColumnIndexOrThrow(InstanceColumns.INSTANCE_FILE_PATH))));
        }
    }

    /** The device's media store: every file on the external storage, found by its path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Lists every file under the external storage, sorted by path; query and openFile both use
         * this order.
         */
        private static List<File> files() throws IOException {
            try (Stream<Path> all = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                return all.map(Path::toFile).filter(File::isFile).sorted().collect(Collectors.toList());
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row's _ID is its index in the sorted list, so an id found by query opens the
            // same file in openFile as long as the files stay the same.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            try {
                files().forEach(file -> cursor.addRow(new Object[]{cursor.getCount(), file.getPath()}));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // The URI's id is used as the index into the same sorted list and opened for
                // reading.
                return ParcelFileDescriptor.open(files().get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        /**
         * Only query and openFile are used; the rest return fixed values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
