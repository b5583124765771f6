/*
 * Shows a date picker and a time picker and turns them into a single date-time answer for the form
 * prompt. init builds both pickers, applies the read-only state and the system 12/24-hour setting,
 * and fills them through setAnswer. setAnswer takes the stored answer if there is one, else the
 * configured defaults, else the current moment. getAnswer reads both pickers back into a
 * DateTimeData. init applies a theme change to the context and destroy restores FormTheme, so the
 * two calls are meant to come in pairs.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.javarosa.core.model.data.DateTimeData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.raltalor.collect.android.logic.IFormController;

@SuppressWarnings("unused")
@ItemFormatAnnotation(
        web = true,
        ios = true,
        category = "Date & Time",
        visibility = Level.BETA,
        name = "Date & Time",
        description = "Date and time input field.",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.DateTimeItem",
        weight = "20",
        datatype = "dateTime",
        control = "input"
)
public class DateTimeItem extends SaveableAsVariableItemFormat {

    /**
     * Hour and minute parsed with the pattern HH:mm in setAnswer; the empty default means the
     * current time is used.
     */
    @ItemFormatPropertyAnnotation(
            web = true,
            ios = true,
            name = "Default Time",
            description = "The default time in the format HH:mm. If no default is set, the current time on the smartphone is used.",
            defaultValue = "",
            visibility = Level.BETA,
            validation = "time:true"
            )
    public String defaultTime = "";

    /**
     * Date parsed with the pattern yyyy-MM-dd in setAnswer; the empty default means the current
     * date is used.
     */
    @ItemFormatPropertyAnnotation(
            web = true,
            ios = true,
            name = "Default Date",
            description = "The default date in the format yyyy-MM-dd. If no default is set, the current date on the smartphone is used.",
            defaultValue = "",
            visibility = Level.BETA,
            validation = "date:true"
    )
    public String defaultDate = "";

    /**
     * Both pickers are created in init, so any method that touches them needs init to have run
     * first.
     */
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Re-runs setAnswer, which loads the prompt's stored answer back into the pickers; it is
     * called from the date listener.
     */
    static void updateAnswer(DateTimeItem dti) {
        dti.setAnswer();
    }

    /**
     * Passed to every mDatePicker.init call in setDate, so it has to exist before the first
     * setDate call.
     */
    private DatePicker.OnDateChangedListener mDateListener;

    public DateTimeItem(Context context, FormEntryPrompt prompt, IFormController formController) {
        super(context, prompt, formController);
    }

    /**
     * Forwards the cancel to both pickers so a long press that began on either child also stops.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mDatePicker.cancelLongPress();
        mTimePicker.cancelLongPress();
    }

    /**
     * Clearing does not leave the pickers blank: both are reset to the current date and time.
     */
    @Override
    public void clearAnswer() {
        final DateTime dateTime = new DateTime();
        setDate(dateTime);
        setTime(dateTime);
    }

    @Override
    public void destroy(final Context context) {
        // undo global change
        context.setTheme(R.style.FormTheme);
    }

    @Override
    public IAnswerData getAnswer() {
        // DatePicker months are zero-based and Joda months are one-based, hence the +1. For
        // example, March is 2 in the picker and becomes month 3 here. Seconds are always stored as
        // 0.
        final AbstractInstant dateTime =
                new DateTime(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker
                        .getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker
                        .getCurrentMinute(), 0);
        return new DateTimeData(dateTime.toDate());
    }

    @Override
    public void init() {
        super.init();
        final boolean readOnly = mPrompt.isReadOnly();

        // apply global change to this datetime item
        context.setTheme(R.style.DatePickerTheme);

        mDatePicker = new DatePicker(getContext());
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setFocusable(!readOnly);
        mDatePicker.setEnabled(!readOnly);

        mTimePicker = new TimePicker(getContext());
        mTimePicker.setFocusable(!readOnly);
        mTimePicker.setEnabled(!readOnly);
        mTimePicker.setPadding(0,20,0,0);

        // The system 12/24 setting may be null. Null or "24" gives a 24-hour picker; any other
        // value leaves the picker's own default.
        final String timeOfDay = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if (timeOfDay == null || timeOfDay.equalsIgnoreCase("24")) {
            mTimePicker.setIs24HourView(Boolean.TRUE);
        }

        // Created before setAnswer runs, because setDate registers this listener through
        // mDatePicker.init.
        mDateListener = new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker picker, int year, int monthOfYear,
                                      int dayOfMonth) {
                if (mPrompt.isReadOnly()) {
                    updateAnswer(DateTimeItem.this);
                }
            }
        };

        // Runs after both pickers and the listener exist, since it writes into all three.
        setAnswer();

        setGravity(Gravity.LEFT);
        addView(mDatePicker);
        addView(mTimePicker);
    }

    private void setAnswer() {
        if (mPrompt.getAnswerValue() != null) {
            // Assumes the stored answer is a DateTimeData holding a java.util.Date.
            final Date date = (Date) ((DateTimeData) mPrompt.getAnswerValue()).getValue();
            final DateTime dateTime = new DateTime(date.getTime());

            setDate(dateTime);
            setTime(dateTime);
        } else {
            // Time and date defaults are handled separately, so a default time can be paired with
            // today's date and the other way round.
            String defaultTime = this.defaultTime;

            // if there is a default time set, use the default time as current time
            if (defaultTime != null && !defaultTime.equals("")) {
                try {
                    // Only hour and minute are taken from the parsed value; its date part is
                    // ignored by setTime. If parsing fails, the time picker keeps the value it
                    // already shows.
                    final Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(this.defaultTime);
                    final DateTime dateTime = new DateTime(date);
                    setTime(dateTime);
                } catch (ParseException e) {

                }
            }
            // just set the current time as default
            else {
                final DateTime dateTime = new DateTime();
                setTime(dateTime);
            }

            // if there is a default date set, use the default date as current date
            if (defaultDate != null && !defaultDate.equals("")) {
                try {
                    // Only year, month and day are used by setDate. If parsing fails, the date
                    // picker keeps its current value.
                    final Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this.defaultDate);
                    final DateTime dateTime = new DateTime(date);

                    setDate(dateTime);
                } catch (ParseException e) {

                }
            }
            // just set the current date as default
            else {
                final DateTime dateTime = new DateTime();
                setDate(dateTime);
            }
        }
    }

    private void setDate(DateTime dateTime) {
        // Converts the one-based Joda month back to the picker's zero-based month, the reverse of
        // getAnswer.
        mDatePicker.init(dateTime.getYear(), dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth(), mDateListener);
    }

    private void setTime(DateTime dateTime) {
        mTimePicker.setCurrentHour(dateTime.getHourOfDay());
        mTimePicker.setCurrentMinute(dateTime.getMinuteOfHour());
    }

    /**
     * The pickers need no keyboard, so focusing this item hides any open soft keyboard for this
     * window.
     */
    @Override
    public void setFocus(Context context) {
        final InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Forwards the listener to both child pickers so a long press on either of them reaches it.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        mDatePicker.setOnLongClickListener(l);
        mTimePicker.setOnLongClickListener(l);
    }
}
