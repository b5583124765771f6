/*
 * Hour-by-hour sleep log. init inflates a 24-slot layout and labels the slots starting at the
 * current hour and wrapping past 23, and each slot shows the state stored for its hour in
 * logTimeArray. That array is static and shared by every instance. It is loaded from this prompt's
 * saved JSON answer, or, when there is none, from the SleepLogItem variable in Variables. The
 * static setState lets callers change one hour. getAnswer serialises the whole array to JSON,
 * writes it into that variable and returns it as the string answer.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep.SleepLogging;
import com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep.SleepLoggingTimeArray;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;
import org.joda.time.DateTime;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        description = "Allows the participant to log his sleep.",
        weight = "35",
        category = "ChronoSheet",
        name = "Log Sleep",
        readonly = "false",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.SleepLogItem",
        visibility = Level.ALPHA,
        control = "input",
        datatype = "string")
public class SleepLogItem extends ItemFormat {
    /**
     * The hour of day when the item is initialized.
     */
    private int time;
    /**
     * Key of the shared variable in Variables that carries the JSON log between prompts.
     */
    private final String SLEEP_LOG_ITEM_NAME = "SleepLogItem";

    /**
     * Save the data user create.
     */
    private static SleepLoggingTimeArray logTimeArray = new SleepLoggingTimeArray();

    /**
     * The previously stored answer variable.
     */
    private static Variable previousAnswer = null;

    /**
     * One Gson instance serves both reading (init) and writing (getAnswer) the JSON form of
     * logTimeArray.
     */
    private static Gson gson = new Gson();

    /**
     * The collection of all the SleepLogging Object.
     */
    private ArrayList<SleepLogging> loggingList = new ArrayList<>();

    public SleepLogItem(Context context, FormEntryPrompt p, IFormController fc) {
        super(context, p, fc);
    }

    /**
     * Writes to the static array, so the change appears in the next getAnswer of any instance;
     * init reads states for hours 0 to 23.
     */
    public static void setState(int time, int state) {
        logTimeArray.setState(time, state);
    }

    /**
     * The shared logTimeArray is left as it is; nothing is reset here.
     */
    @Override
    public void clearAnswer() {
    }

    /**
     * Nothing is released, so the static array and the stored variable keep their contents after
     * this item goes away.
     */
    @Override
    public void destroy(Context context) {
    }

    /**
     * Besides returning the answer, this creates the shared variable on first use or overwrites
     * its value, so the next SleepLogItem without a saved answer starts from this JSON.
     */
    @Override
    public IAnswerData getAnswer() {
        String jsonString = gson.toJson(logTimeArray);
        Variable variable = Variables.getInstance().get(SLEEP_LOG_ITEM_NAME);
        if (null == variable) {
            variable = new Variable(SLEEP_LOG_ITEM_NAME, jsonString, "String", false);
            Variables.getInstance().put(SLEEP_LOG_ITEM_NAME, variable);
        } else {
            variable.setValue(jsonString);
        }
        return new StringData(jsonString);
    }

    /**
     * Slot view ids in layout order; init gives slot i the hour (current hour + i) mod 24.
     */
    private int[] hourList = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.ten, R.id.eleven, R.id.twelve, R.id.thirteen,
            R.id.fourteen, R.id.fifteen, R.id.sixteen, R.id.seventeen, R.id.eighteen, R.id.nineteen,
            R.id.twenty, R.id.twentyone, R.id.twentytwo, R.id.twentythree};

    @Override
    public void init() {
        super.init();
        // Hour of day, 0 to 23, from a Joda DateTime in the default time zone.
        time = new DateTime().getHourOfDay();
        LinearLayout linearLayoutParent = new LinearLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to linearLayoutParent makes inflate return that parent, so view is the
        // LinearLayout and findViewById below searches the inflated slots.
        View view = inflater.inflate(R.layout.item_chronorecord_sleep, linearLayoutParent, true);
        // Gson needs the concrete type to rebuild a SleepLoggingTimeArray from JSON.
        Type type = new TypeToken<SleepLoggingTimeArray>() {
        }.getType();
        // A saved answer for this prompt wins over the shared variable, which is read only when
        // the prompt has none. If neither exists, logTimeArray keeps whatever an earlier instance
        // or setState left in it.
        if (null != mPrompt.getAnswerValue()) {
            logTimeArray = gson.fromJson(mPrompt.getAnswerText(), type);
        } else {
            previousAnswer = Variables.getInstance().get(SLEEP_LOG_ITEM_NAME);
            if (null != previousAnswer) {
                logTimeArray = gson.fromJson(previousAnswer.getValue(), type);
            }
        }
        // At 22:xx, for example, slot 0 shows 22, slot 1 shows 23, slot 2 shows 0 and slot 23
        // shows 21.
        int displayNumber = time;
        for (int i = 0; i < 24; i++) {
            SleepLogging sleepLogging = view.findViewById(hourList[i]);
            sleepLogging.setTime(displayNumber);
            sleepLogging.setState(logTimeArray.getState(displayNumber));
            loggingList.add(sleepLogging);
            displayNumber++;
            if (24 == displayNumber) {
                displayNumber = 0;
            }
        }
        addView(view);
    }

    /**
     * Slots need no keyboard, so focusing the item hides any open soft keyboard.
     */
    @Override
    public void setFocus(Context context) {
        InputMethodManager mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Long clicks are not wired to anything for this item.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener ocl) {

    }


}
