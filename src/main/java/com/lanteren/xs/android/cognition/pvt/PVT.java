/*
 * Runs the vigilance test as a loop driven by one Handler. onCreate reads the config, falling back
 * to defaults when it is missing or unreadable, and starts a countdown. nextTrial schedules the
 * stimulus after a random wait, and the stimulus starts a counter that is redrawn about every 16
 * ms. The first response after the stimulus records a trial, then either schedules the next trial
 * or ends the test. Responses come from touches or volume keys depending on the config's method,
 * and presses made before the stimulus are only counted. At the end, the trials, the early-press
 * count and the config are summarised as JSON.
 */
package com.lanteren.xs.android.cognition.pvt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.lanteren.xs.android.cognition.CognitiveActivity;
import com.lanteren.xs.android.cognitive.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Psychomotor vigilance task: after a random wait (minIsi..maxIsi) a millisecond counter starts
 * and the participant responds (touch or volume key) as fast as possible. The test ends with
 * the first response after testDuration and returns the SummaryResult as JSON in "value".
 */
public class PVT extends CognitiveActivity {
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final List<TrialResult> trials = new ArrayList<>();
    private PvtConfig config;
    private TextView text;
    private long testStart;
    private long stimulusStart;
    private long waitStart;
    private int earlyPresses;
    /**
     * True from the end of the countdown until finishTest, so presses during the countdown or
     * after the end are ignored.
     */
    private boolean running;
    /**
     * Separates a response from an early press. It is cleared at each trial start and after each
     * response, so a second tap on the same stimulus counts as early.
     */
    private boolean stimulusShown;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (config.timerEnabled) {
                text.setText(String.valueOf(SystemClock.uptimeMillis() - stimulusStart));
            }
            // Reschedules itself until respond removes it, which keeps the counter current. With
            // the timer disabled it still loops but leaves the text alone.
            handler.postDelayed(this, 16);
        }
    };

    private final Runnable showStimulus = () -> {
        stimulusShown = true;
        // Reaction times are measured as differences of uptimeMillis, which is not changed by
        // wall-clock adjustments.
        stimulusStart = SystemClock.uptimeMillis();
        text.setTextColor(Color.RED);
        text.setText("0");
        handler.post(tick);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String json = getIntent().getStringExtra("XS_config");
            // Keys missing from the JSON keep PvtConfig's field defaults; malformed JSON falls
            // into the catch below.
            config = json == null ? new PvtConfig() : new GsonBuilder().create().fromJson(json, PvtConfig.class);
        } catch (Exception e) {
            Toast.makeText(this, "Invalid Paramters: " + e.getMessage() + ". Using standard parameter set.", Toast.LENGTH_LONG).show();
            config = new PvtConfig();
        }
        text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        setContentView(text);
        countdown(3);
    }

    private void countdown(int seconds) {
        if (seconds == 0) {
            running = true;
            testStart = SystemClock.uptimeMillis();
            nextTrial();
            return;
        }
        text.setText(getText(R.string.pvt_countdown) + String.valueOf(seconds));
        handler.postDelayed(() -> countdown(seconds - 1), 1000);
    }

    private void nextTrial() {
        text.setText("");
        stimulusShown = false;
        waitStart = SystemClock.uptimeMillis();
        // The wait is minIsi plus 0 to maxIsi - minIsi ms, e.g. 2000 to 10000 ms with the
        // defaults. Math.max keeps nextInt's bound at least 1 when maxIsi is below minIsi, which
        // gives a fixed minIsi wait.
        handler.postDelayed(showStimulus, config.minIsi + random.nextInt(Math.max(1, config.maxIsi - config.minIsi + 1)));
    }

    private void respond() {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A press before the stimulus only increases the early count; the pending stimulus still
        // appears on schedule.
        if (!stimulusShown) {
            earlyPresses++;
            return;
        }
        handler.removeCallbacks(tick);
        TrialResult trial = new TrialResult();
        trial.timeStamp = System.currentTimeMillis();
        // reactionTime runs from stimulus onset and length from the start of the wait, so length
        // minus reactionTime is the wait that trial had.
        trial.reactionTime = (int) (now - stimulusStart);
        trial.length = (int) (now - waitStart);
        trials.add(trial);
        stimulusShown = false;
        text.setTextColor(Color.GRAY);
        text.setText(config.feedbackEnabled ? trial.reactionTime + " ms" : "");
        // The end is checked only when a response arrives, so a test runs past testDuration by up
        // to one more trial's wait and reaction.
        if (now - testStart >= config.testDuration) {
            finishTest();
        } else {
            // With feedback on, the time stays on screen for one second before the next wait
            // starts; without feedback the next wait begins at once.
            handler.postDelayed(this::nextTrial, config.feedbackEnabled ? 1000 : 0);
        }
    }

    private void finishTest() {
        running = false;
        text.setText(getText(R.string.pvt_end));
        // The registered serializer decides the JSON shape of the summary.
        String result = new GsonBuilder()
                .registerTypeAdapter(SummaryResult.class, new SummaryResultJsonSerializer())
                .create()
                .toJson(SummaryResult.of(trials, earlyPresses, config));
        setResult(RESULT_OK, new Intent().putExtra("value", result));
        handler.postDelayed(this::finish, 2000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger going down counts, not a move or a release, and touches are consumed
        // either way.
        if (config.method == PvtConfig.Method.Touch && event.getAction() == MotionEvent.ACTION_DOWN) {
            respond();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (config.method == PvtConfig.Method.VolumeButton
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Holding a key sends repeats, and only the first one counts. Returning true in volume
            // mode consumes the key, so the volume does not change.
            if (event.getRepeatCount() == 0) {
                respond();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
