/*
 * Date question that shows an Android DatePicker with its calendar view hidden and returns the
 * chosen day as a JavaRosa DateData. init switches the context to the date-picker theme, builds
 * the picker, disables it for read-only prompts and fills it through setAnswer: the saved answer
 * first, else defaultDate, else today. getAnswer reads the picker back as midnight of that day,
 * and destroy switches the theme back to FormTheme.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.forms.ItemFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.javarosa.core.model.data.DateData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.joda.time.DateTime;
import org.raltalor.collect.android.logic.IFormController;

/**
 * Widget that returns a date chosen by the user.
 * 
 */
@ItemFormatAnnotation(
		weight = "20",
		category = "Date & Time",
		appearance = "com.lanteren.xs.android.stdlib.itemformats.DateItem",
		datatype = "date",
		control = "input",
		visibility = Level.BETA, 
		web = true,
		ios = true,
		name = "Date",
		description = "Date input field."
		)
public class DateItem extends ItemFormat {

	private DatePicker mDatePicker;
	/**
	 * Passed to every picker init in setDate; for a read-only prompt it calls setAnswer, which
	 * loads the saved answer, default or today into the picker again.
	 */
	private DatePicker.OnDateChangedListener mDateListener;

	/**
	 * Must be yyyy-MM-dd; a value that fails to parse leaves the picker at the date it was created
	 * with.
	 */
	@ItemFormatPropertyAnnotation(
			validation = "date:true",
			web = true,
			ios = true,
			visibility = Level.BETA, 
			name = "Default Date",
			description = "The default date in the format yyyy-MM-dd. If no default is set, the current date on the smartphone is used.",
			defaultValue = ""
	)
	public String defaultDate="";

	public DateItem(Context context, FormEntryPrompt prompt, IFormController formController) {
		super(context, prompt, formController);
	}

	@Override
	public void init() {
		super.init();
		
		// Set date-picker theme
		context.setTheme(R.style.DatePickerTheme);

		mDatePicker = new DatePicker(getContext());
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.setFocusable(!mPrompt.isReadOnly());
		mDatePicker.setEnabled(!mPrompt.isReadOnly());

		mDateListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
				if( mPrompt.isReadOnly() )
					setAnswer();
			}
		};
		// Fills the picker before it is added, so the first frame already shows the right date.
		setAnswer();
		setGravity(Gravity.LEFT);
		addView(mDatePicker);
	}

	@Override
	public void destroy(Context context) {
		// Undoes the DatePickerTheme set in init for the context that is passed in.
		context.setTheme(R.style.FormTheme);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		mDatePicker.setOnLongClickListener(l);
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		mDatePicker.cancelLongPress();
	}

	@Override
	public IAnswerData getAnswer() {
		// DatePicker months run from 0 and Joda months from 1, so picker month 0 becomes January
		// (1); the time is set to 00:00 in the default time zone.
		DateTime date = new DateTime(mDatePicker.getYear(), mDatePicker.getMonth()+1, mDatePicker.getDayOfMonth(), 0, 0);
		return new DateData(date.toDate());
	}

	/**
	 * Now is used rather than leaving the picker as it is, so a date that was shown earlier is
	 * replaced.
	 */
	@Override
	public void clearAnswer() {
		// Set the DateTime to now() so we also overwrite the previous date.
		setDate(new DateTime());
	}

	/**
	 * Utility function to set the displayed answer.
	 */
	private void setAnswer() {
		// The saved answer is taken to be a DateData holding a java.util.Date; another answer type
		// would throw a ClassCastException.
		if (mPrompt.getAnswerValue() != null) {
			Date d = (Date) ((DateData) mPrompt.getAnswerValue()).getValue();
			DateTime dateTime = new DateTime(d.getTime());
			setDate(dateTime);
		} else if (defaultDate != null && !defaultDate.equals("")) {
			// Locale.US keeps the digit parsing fixed whatever the device locale is.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date;
			try {
				date = dateFormat.parse(defaultDate);
				DateTime dateTime = new DateTime(date);
				setDate(dateTime);
			} catch (ParseException e) {
				// use now
			}
		} else {
			// With no answer and no default, clearAnswer sets the picker to today.
			clearAnswer();
		}
	}

	private void setDate(DateTime date) {
		// Converts back to the picker's months, which start at 0: Joda month 12 becomes 11, which
		// the picker shows as December.
		mDatePicker.init(date.getYear(), date.getMonthOfYear()-1, date.getDayOfMonth(), mDateListener);
	}

	@Override
	public void setFocus(Context context) {
		// Hide the soft keyboard if it's showing.
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so the keyboard is hidden for the window that holds this
		// item.
		inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
}
