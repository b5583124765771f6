/*
 * Stop watch form item whose answer is the minutes and seconds it shows, as "MM:SS" text. A
 * java.util.Timer fires a LanterenTimerTask every second on a background thread; the task counts
 * on its own copy and posts each value to the UI thread through updateUi. The watch can be
 * destroyed and rebuilt, so destroy stores whether it was running and when it stopped in two
 * Variables keyed by the item label. When init finds a stored answer, it adds the elapsed time and
 * restarts the watch. init must run before the other methods, since the views and both Variables
 * are set up there.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.CalendarUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        appearance = "com.lanteren.xs.android.stdlib.itemformats.TimerItem",
        control = "input",
        datatype = "string",
        name = "Stop Watch",
        description = "Displays a stop watch.",
        readonly = "true",
        category = "Output",
        weight = "50",
        visibility = Level.ALPHA)
public class TimerItem extends ItemFormat implements IPausable {
    private EditText mAnswer;
    public CardView timerCard;
    private FloatingActionButton startStopButton;
    private TextView timerSeconds, timerMinutes;
    /**
     * Guards startTimer and stopTimer, so a second start or stop in a row does nothing.
     */
    private boolean isRunning = false;
    /**
     * A fresh Timer is created on each start because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private Timer timer;
    /**
     * The last values shown (written on the UI thread by updateUi) become the starting point of
     * the next task, so resuming continues the count instead of starting from zero.
     */
    private int minutes = 0;
    private int seconds = 0;
    private Variable timerDate;
    private Variable timerRunning;
    /**
     * Variable keys built in init by appending the item label; items with the same label share
     * these keys.
     */
    private String TIMER_IS_RUNNING, TIMER_ON_PAUSE_DATE;

    @ItemFormatPropertyAnnotation(
            name = "Auto Start",
            defaultValue = "false",
            description = "Start stop watch automatically.",
            visibility = Level.ALPHA)
    public Boolean autoStart = false;

    public TimerItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    /**
     * Static bridge used by the inner timer task to push each tick into this item's display.
     */
    static void updateDisplay(TimerItem timerView, int minutes, int seconds) {
        timerView.updateUi(minutes, seconds);
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timerCard = (CardView) inflater.inflate(R.layout.timer_cardview, null);
        mAnswer = (EditText) inflater.inflate(R.layout.appcompat_edittext, null);
        startStopButton = timerCard.findViewById(R.id.fab);
        timerSeconds = timerCard.findViewById(R.id.timerSeconds);
        timerMinutes = timerCard.findViewById(R.id.timerMinutes);
        // One button toggles the watch: it starts when stopped and pauses when running.
        startStopButton.setOnClickListener((View view) -> {
            if (!isRunning) {
                startTimer();
            } else {
                stopTimer();
            }
        });
    }

    /**
     * Check if the timer was running before the item was destroyed
     * <p>
     * Do this by getting the last known state (running or not) from the encapsulated variable
     * <p>
     * Then start the timer again, if it was running
     */
    private void restartTimerAfterReInit() {
        // Creates the running flag as "0" when it does not exist yet, so a first build never
        // auto-starts here.
        timerRunning = Variables.getInstance().get(TIMER_IS_RUNNING);
        if (timerRunning == null) {
            timerRunning = Variables.getInstance().put(
                    TIMER_IS_RUNNING,
                    new Variable(TIMER_IS_RUNNING, "0", "Long", false));
        }
        if (timerRunning.getLongValue() == 1) {
            startTimer();
        }
    }

    /**
     * The timer is started and changes to pause icon
     */
    private void startTimer() {
        if (!this.isRunning) {
            isRunning = true;
            this.timer = new Timer();
            // The first tick comes after 1000 ms and later ones every 1000 ms; the task starts
            // from the current minutes and seconds.
            timer.scheduleAtFixedRate(new LanterenTimerTask(minutes, seconds), 1000, 1000);
            startStopButton.setImageResource(R.drawable.ic_pause_white_36dp);
        }
    }

    /**
     * The timer is stopped and changes to an icon for the start/play button
     */
    private void stopTimer() {
        if (this.isRunning) {
            isRunning = false;
            timer.cancel();
            startStopButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    /**
     * Update timer after auto pausing
     *
     * @param answerText of answerString in right format
     */

    private void updateTimerAfterReInit(String answerText) {
        // Gap in milliseconds between the timestamp saved by destroy and now; it is 0 when no
        // timestamp was saved, meaning the watch was not running.
        long ms;
        timerDate = Variables.getInstance().get(TIMER_ON_PAUSE_DATE);
        if (timerDate == null) {
            timerDate = Variables.getInstance().put(
                    TIMER_ON_PAUSE_DATE,
                    new Variable(TIMER_ON_PAUSE_DATE, "0", "Long", false));
        }
        if (timerDate.getLongValue() > 0) {
            ms = System.currentTimeMillis() - timerDate.getLongValue();
        } else {
            ms = 0;
        }
        // CalendarUtil combines the stored "MM:SS" text with the gap; index 0 of the result is
        // taken as minutes and index 1 as seconds.
        int[] startValues = CalendarUtil.INSTANCE.getTimeAfterRestart(answerText, ms);
        // The fields are set directly as well as through updateUi, whose update runs later on the
        // UI thread, so a startTimer call right after this sees the new values.
        minutes = startValues[0];
        seconds = startValues[1];
        updateUi(minutes, seconds);
        // Resets the timestamp so a later rebuild does not count the same gap again.
        timerDate.setValue("0");
    }

    /**
     * Show the new time on the layout for seconds and minutes after this time has elapsed
     *
     * @param minutes
     * @param seconds
     */
    private void updateUi(int minutes, int seconds) {

        ((Activity) context).runOnUiThread(() -> {
            this.minutes = minutes;
            this.seconds = seconds;
            timerMinutes.setText(String.format("%02d", minutes));
            timerSeconds.setText(String.format("%02d", seconds));
        });
    }

    @Override
    public void clearAnswer() {
        mAnswer.setText(null);
        // The answer is what the watch shows, so it is stopped and set back to 00:00.
        stopTimer();
        updateUi(0, 0);
    }

    @Override
    public void destroy(Context context) {
        // The flag is saved before stopTimer, which clears isRunning; the stop time is recorded
        // only for a running watch, since it feeds the elapsed-time gap on the next init.
        this.timerRunning.setValue(this.isRunning ? "1" : "0");
        if (this.isRunning) {
            this.timerDate.setValue(String.valueOf(System.currentTimeMillis()));
        }

        stopTimer();
        super.destroy(context);
    }

    @Override
    public void setFocus(Context context) {

    }

    @Override
    public IAnswerData getAnswer() {
        StringData sData;
        try {
            // Joins the two displayed texts, e.g. "03" and "07" give "03:07".
            sData = new StringData(timerMinutes.getText() + ":" + timerSeconds.getText());
        } catch (NumberFormatException notANumber) {
            return null;
        }
        return sData;
    }

    @Override
    public void init() {
        super.init();
        initLayout();

        // The keys must be built before any Variable lookup below.
        TIMER_ON_PAUSE_DATE = "TIMER_ON_PAUSE_DATE_" + getLabel();
        TIMER_IS_RUNNING = "TIMER_IS_RUNNING_" + getLabel();

        String answerText = mPrompt.getAnswerText();
        // The previous value is restored before the watch is restarted, so a watch that was
        // running resumes from the restored time plus the time it was away.
        if (answerText != null) {
            updateTimerAfterReInit(answerText);
            restartTimerAfterReInit();
            mAnswer.setText(answerText);
        } else {
            // Without a stored answer, both Variables are reset to "0" so state left over from an
            // earlier build of this item does not carry over.
            timerDate = Variables.getInstance().get(TIMER_ON_PAUSE_DATE);
            timerRunning = Variables.getInstance().get(TIMER_IS_RUNNING);
            if (timerDate == null) {
                timerDate = Variables.getInstance().put(
                        TIMER_ON_PAUSE_DATE,
                        new Variable(TIMER_ON_PAUSE_DATE, "0", "Long", false));
            } else {
                timerDate.setValue("0");
            }
            if (timerRunning == null) {
                timerRunning = Variables.getInstance().put(
                        TIMER_IS_RUNNING,
                        new Variable(TIMER_IS_RUNNING, "0", "Long", false));
            } else {
                timerRunning.setValue("0");
            }
            // The Auto Start property starts counting as soon as the item is built, only when
            // there is no stored answer.
            if (autoStart) {
                startTimer();
            }
        }
        addView(timerCard);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
    }

    /**
     * Counts on its own minutes and seconds, copied at start, so the outer fields change only
     * through updateUi.
     */
    class LanterenTimerTask extends TimerTask {
        int seconds, minutes;

        public LanterenTimerTask(int initialMinutes, int initialSeconds) {
            super();
            this.seconds = initialSeconds;
            this.minutes = initialMinutes;
        }

        @Override
        public void run() {
            // Seconds run 0 to 59 and then roll over into the next minute: 1:59 becomes 2:00;
            // minutes have no upper limit.
            if (this.seconds == 59) {
                this.seconds = 0;
                this.minutes++;
            } else {
                this.seconds++;
            }
            TimerItem.updateDisplay(TimerItem.this, minutes, seconds);
        }
    }

}
