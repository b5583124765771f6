/*
 * Time-of-day form item built on a TimePicker. init switches the context theme, creates the
 * picker, and honours the read-only state and the system 12/24-hour setting. It then seeds the
 * picker from the stored answer, else from the Default Time property, else from the current time.
 * destroy restores the form theme, and getAnswer reads hour and minute back into time data. init
 * must run first, because mTimePicker is created there.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.TimeData;
import org.javarosa.form.api.FormEntryPrompt;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        appearance = "com.lanteren.xs.android.stdlib.itemformats.TimeItem",
        control = "input",
        datatype = "time",
        name = "Time",
        description = "Time input field.",
        category = "Date & Time",
        weight = "20",
        ios = true,
        web = true,
        visibility = Level.BETA)
public class TimeItem extends SaveableAsVariableItemFormat {

    @ItemFormatPropertyAnnotation(
            name = "Default Time",
            defaultValue = "",
            description = "The default time in the format HH:mm. If no default is set, the current time on the smartphone is used.",
            ios = true,
            web = true,
            visibility = Level.BETA,
            validation = "time:true")
    public String defaultTime = "";

    private TimePicker mTimePicker;

    public TimeItem(Context context, FormEntryPrompt prompt, IFormController fc) {
        super(context, prompt, fc);
    }

    /**
     * Only hour and minute are copied; the seconds and the date part of dateTime are dropped.
     */
    private void setTime(DateTime dateTime) {
        mTimePicker.setCurrentHour(dateTime.getHourOfDay());
        mTimePicker.setCurrentMinute(dateTime.getMinuteOfHour());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mTimePicker.cancelLongPress();
    }

    @Override
    public void clearAnswer() {
        // when the answer is removed, reset the picker to the current time

        setTime(new DateTime());
    }

    @Override
    public void destroy(Context context) {
        // Puts back the form theme that init replaced with the picker theme.
        context.setTheme(R.style.FormTheme);
    }

    @Override
    public IAnswerData getAnswer() {
        // Hour and minute are placed on the day of instant 0 in the default time zone, with
        // seconds and milliseconds set to zero; a picker showing 14:35 yields that day at
        // 14:35:00.000.
        AbstractInstant ai = new DateTime(0).withTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0, 0);
        TimeData timeData = new TimeData(ai.toDate());

        return timeData;
    }

    @Override
    public void init() {
        super.init();
        // The picker theme is set on the context before the picker is created from it.
        context.setTheme(R.style.DatePickerTheme);
        mTimePicker = new TimePicker(getContext());
        mTimePicker.setFocusable(!mPrompt.isReadOnly());
        mTimePicker.setEnabled(!mPrompt.isReadOnly());
        String timeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        // A missing setting counts as 24-hour; any other value leaves the picker at its own
        // default.
        if (timeFormat == null || timeFormat.equalsIgnoreCase("24")) {
            mTimePicker.setIs24HourView(true);
        }

        // Let's see if we have an answer date and put it in there if we do...
        if (mPrompt.getAnswerValue() != null) {
            // the answer is the date...

            Date date = (Date) ((TimeData) mPrompt.getAnswerValue()).getValue();
            setTime(new DateTime(date.getTime()));


        } else {
            // A default such as "08:30" is parsed as HH:mm and sets the picker to 8:30; a string
            // that fails to parse leaves the picker unchanged.
            if (defaultTime != null && !defaultTime.equals("")) {
                Date date;
                try {
                    date = new SimpleDateFormat("HH:mm", Locale.US).parse(defaultTime);
                    setTime(new DateTime(date));
                } catch (ParseException e) {
                }

            } else {
                // With neither a stored answer nor a default, the picker shows the current time.
                clearAnswer();
            }


        }
        setGravity(Gravity.LEFT);

        this.addView(mTimePicker);
    }

    @Override
    public void setFocus(Context context) {
        // Hide the soft keyboard if it's showing.
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The picker needs no keyboard, so gaining focus only hides it.
        inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);

    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        mTimePicker.setOnLongClickListener(l);
    }

}
