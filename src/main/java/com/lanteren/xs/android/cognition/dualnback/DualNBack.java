/*
 * Runs a fixed sequence of trials driven by one Handler. onCreate reads the optional config, draws
 * all stimuli in advance and builds the grid and buttons. The text-to-speech init callback starts
 * a countdown, and nextTrial then reschedules itself, scoring the previous trial before it shows
 * the next. Button presses only set flags, which the next call to nextTrial reads and clears.
 * After the last trial the counts go into the result Intent, and the activity finishes two seconds
 * later; onDestroy drops all pending callbacks and shuts the speech engine down.
 */
package com.lanteren.xs.android.cognition.dualnback;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteren.xs.android.cognition.CognitiveActivity;
import com.lanteren.xs.android.cognitive.library.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Random;

/**
 * Dual 2-back task: each trial lights one square of a 3x3 grid and speaks one letter. The
 * participant presses "Position" when the square is the one of two trials before, "Sound" when
 * the letter is. Trials follow each other after a random delay (XS_config minDelay..maxDelay,
 * ms). Hits, misses and false alarms of both streams are returned as JSON in "value".
 */
public class DualNBack extends CognitiveActivity implements TextToSpeech.OnInitListener {
    private static final int N = 2;
    /**
     * The first N trials have no trial N back to compare with, so 22 trials are shown and 20 are
     * scored.
     */
    private static final int TRIALS = 20 + N;
    private static final int SHOW_TIME_MS = 500;
    private static final String LETTERS = "CHKLQRST";

    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final int[] positions = new int[TRIALS];
    private final char[] letters = new char[TRIALS];
    private final View[] cells = new View[9];
    private TextToSpeech tts;
    private TextView status;
    private int minDelay = 1000;
    private int maxDelay = 4000;
    /**
     * Starts at -1 before the first trial. nextTrial increments it before showing a stimulus, so
     * it always indexes the trial on screen.
     */
    private int trial = -1;
    private boolean positionPressed;
    private boolean soundPressed;
    // [0] position stream, [1] sound stream
    private final int[] hits = new int[2];
    private final int[] misses = new int[2];
    private final int[] falseAlarms = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String json = getIntent().getStringExtra("XS_config");
            if (json != null) {
                JSONObject config = new JSONObject(json);
                minDelay = config.optInt("minDelay", minDelay);
                // maxDelay is raised to minDelay when it is smaller, which keeps the bound
                // maxDelay - minDelay + 1 positive for nextInt. E.g. minDelay 3000 with maxDelay
                // 2000 gives a fixed 3000 ms gap. Malformed JSON keeps both defaults.
                maxDelay = Math.max(minDelay, config.optInt("maxDelay", maxDelay));
            }
        } catch (JSONException ignored) {
        }
        // About a third of the trials repeat the stimulus of N trials before, in each stream.
        for (int i = 0; i < TRIALS; i++) {
            // For i < N the short-circuit skips the repeat draw. On top of the one-in-three
            // repeat, a fresh draw can also match by chance: one in nine for squares and one in
            // eight for letters.
            positions[i] = i >= N && random.nextInt(3) == 0 ? positions[i - N] : random.nextInt(9);
            letters[i] = i >= N && random.nextInt(3) == 0 ? letters[i - N] : LETTERS.charAt(random.nextInt(LETTERS.length()));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setText("2-back: press Position when the square, Sound when the letter is the same as two steps before.");
        root.addView(status);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        // 80 dp converted to pixels for the screen's density, e.g. 240 px at density 3.
        int size = Math.round(80 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 9; i++) {
            cells[i] = new View(this);
            cells[i].setBackgroundColor(Color.LTGRAY);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lp.height = size;
            lp.setMargins(4, 4, 4, 4);
            grid.addView(cells[i], lp);
        }
        root.addView(grid);
        LinearLayout buttons = new LinearLayout(this);
        Button position = new Button(this);
        position.setText("Position");
        // A press only sets a flag, so several presses within one trial count once. The press is
        // judged when the next trial starts.
        position.setOnClickListener(v -> positionPressed = true);
        Button sound = new Button(this);
        sound.setText("Sound");
        sound.setOnClickListener(v -> soundPressed = true);
        buttons.addView(position);
        buttons.addView(sound);
        root.addView(buttons);
        setContentView(root);

        // The engine initialises asynchronously, and onInit starts the countdown, so no trial runs
        // before the engine has reported.
        tts = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int ttsStatus) {
        // The countdown starts whatever the status, so a failed engine does not stop the test.
        if (ttsStatus == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.ENGLISH);
        }
        countdown(3);
    }

    private void countdown(int seconds) {
        if (seconds == 0) {
            status.setText("");
            // Posted instead of called directly, so the first trial runs from the Handler like
            // every later one.
            handler.post(this::nextTrial);
            return;
        }
        status.setText(getText(R.string.pvt_countdown) + String.valueOf(seconds));
        handler.postDelayed(() -> countdown(seconds - 1), 1000);
    }

    /**
     * Tally for one stream: a match that was pressed is a hit, a match that was not pressed is a
     * miss, and a press without a match is a false alarm. No match and no press counts nothing.
     */
    private void score(int stream, boolean match, boolean pressed) {
        if (match && pressed) {
            hits[stream]++;
        } else if (match) {
            misses[stream]++;
        } else if (pressed) {
            falseAlarms[stream]++;
        }
    }

    private void nextTrial() {
        // Scores the trial just shown, using the flags collected during its display and the gap
        // after it. Trials 0 and 1 have nothing two back and are not scored.
        if (trial >= N) {
            score(0, positions[trial] == positions[trial - N], positionPressed);
            score(1, letters[trial] == letters[trial - N], soundPressed);
        }
        positionPressed = soundPressed = false;
        // After trial 21 has been scored, the increment to 22 ends the test, so trials 2 to 21
        // give the 20 scored trials.
        if (++trial == TRIALS) {
            finishTest();
            return;
        }
        int cell = positions[trial];
        cells[cell].setBackgroundColor(Color.BLUE);
        // QUEUE_FLUSH drops any letter that is still being spoken; the utterance id only numbers
        // the trial.
        tts.speak(String.valueOf(letters[trial]), TextToSpeech.QUEUE_FLUSH, null, "letter" + trial);
        handler.postDelayed(() -> cells[cell].setBackgroundColor(Color.LTGRAY), SHOW_TIME_MS);
        // The time between trial starts is SHOW_TIME_MS plus minDelay plus 0 to maxDelay -
        // minDelay ms, e.g. 1500 to 4500 ms with the defaults.
        handler.postDelayed(this::nextTrial, SHOW_TIME_MS + minDelay + random.nextInt(maxDelay - minDelay + 1));
    }

    private void finishTest() {
        JSONObject result = new JSONObject();
        try {
            result.put("n", N);
            // Reports the scored count, 20, not the 22 trials shown.
            result.put("trials", TRIALS - N);
            result.put("positionHits", hits[0]);
            result.put("positionMisses", misses[0]);
            result.put("positionFalseAlarms", falseAlarms[0]);
            result.put("soundHits", hits[1]);
            result.put("soundMisses", misses[1]);
            result.put("soundFalseAlarms", falseAlarms[1]);
        } catch (JSONException ignored) {
        }
        status.setText(getText(R.string.pvt_end));
        setResult(RESULT_OK, new Intent().putExtra("value", result.toString()));
        // The result is set at once; the closing message stays for two seconds before the screen
        // closes.
        handler.postDelayed(this::finish, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending countdown, trial and cell-reset callback, so none of them runs on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        tts.shutdown();
        super.onDestroy();
    }
}
