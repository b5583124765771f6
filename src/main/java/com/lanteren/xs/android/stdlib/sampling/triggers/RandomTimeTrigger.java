/*
 * Schedules wakeup alarms at random times inside a daily time window and triggers the successor
 * nodes each time the alarm broadcast arrives. init reads the last scheduled alarm from a
 * persisted variable, resolves the window bounds (optionally from named variables), builds a
 * RandomTimeCalculator and checks whether the number of prompts fits the window given the minimum
 * spacing. When the source turns true, the window is read again, the current or next alarm is
 * scheduled, and observers on the bound variables are attached so that later changes reschedule.
 * When the source turns false, the alarm is cancelled and those observers are removed. Each
 * received alarm triggers first, then the next alarm is computed from the next stratified window.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.CalendarUtil;
import com.lanteren.xs.android.core.utils.TimeWindow;
import com.lanteren.xs.android.stdlib.sampling.triggers.randomtimetrigger.RandomTimeCalculator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

import timber.log.Timber;

/**
 * This event fires in random intervals within a specified time period. Note:
 * The time period is interpreted in 24h format and an interval can span two
 * days, e.g. a start time of 17:00 and a end time of 2:00 would result in a
 * window of 9h.
 *
 */
@FlowNodeAnnotation(name = "Random Time",
        weight = "1008", ios = true, web = true, category = "Time",
        visibility = Level.BETA, description = "This event fires randomly " +
        "a specified number of prompts in the specified time period and " +
        "triggers the successor nodes. A.k.a. Signal-contingent.")
public class RandomTimeTrigger extends Trigger implements BroadcastReceivedListener {

	/**
	 * Passed to getTimeFromVariable together with variableNameStartTime; only the time of day
	 * reaches the calculator, through LocalTime.
	 */
	@FlowNodePropertyAnnotation(name = "Start Time", defaultValue = "08:00", visibility = Level.BETA, description = "Time in the format HH:mm", validation = "required:true, time:true", ios = true, web = true)
	public Date startTime;
	@FlowNodePropertyAnnotation(name = "End Time", defaultValue = "20:00", visibility = Level.BETA, description = "Time in the format HH:mm", validation = "required:true, time:true", ios = true, web = true)
	public Date endTime;
	/**
	 * Used as a span, not a clock time: init converts it with toGmt and then uses its millisecond
	 * value both as the calculator's Duration and in the spacing check.
	 */
	@FlowNodePropertyAnnotation(name = "Minimum Time Between Prompts", defaultValue = "00:30", visibility = Level.BETA, description = "Time in the format HH:mm", validation = "required:true, time:true", ios = true, web = true)
	public Date minTimeBetweenPrompts;
	/**
	 * Divides the window length in init; the validation rule min:1 keeps that divisor above zero.
	 */
	@FlowNodePropertyAnnotation(name = "Number of Prompts", defaultValue = "8", visibility = Level.BETA, description = "Number of Prompts between start and end time", validation = "required:true, digits:true, min:1", ios = true, web = true)
	public Integer numberOfPrompts;

	/**
	 * Empty means no variable is created or observed. A non-empty name makes init get or create a
	 * String variable, and a change to it reschedules while the source is true.
	 */
	@FlowNodePropertyAnnotation(name = "Mutable Value Name for Start Time", defaultValue = "", visibility = Level.ALPHA, description = "Name of mutable value which defines the start time.", validation = "required:false")
	public String variableNameStartTime = "";
	@FlowNodePropertyAnnotation(name = "Mutable Value Name for End Time", defaultValue = "", visibility = Level.ALPHA, description = "Name of mutable value which defines the end time.", validation = "required:false")
	public String variableNameEndTime = "";

	/**
	 * Together with getId() this names the variable that holds the next alarm as epoch
	 * milliseconds, so a later init resumes from it.
	 */
	private static final String RANDOM_TIME_STRING = "XS_RandomTimeTrigger_";

	private static final String RANDOM_TIME_LAST_TIMER_STRING = "XS_RandomTimeTriggerLastTimer_";

	private Variable startTimeVar;
	private Variable endTimeVar;
	private Variable nextScheduledCalVar;
	/**
	 * Kept in step with nextScheduledCalVar by scheduleNextAlarm; epoch 0 means no earlier alarm.
	 */
	private Calendar nextScheduledCal;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private Date computedStartTime;
	private Date computedEndTime;
	private RandomTimeCalculator randomTimeCalculator;
	/**
	 * Passed to getTimeFromVariable for parsing variable values; entry 1 (HH:mm) also formats the
	 * trigger message.
	 */
	private SimpleDateFormat[] formats = new SimpleDateFormat[] { new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US), new SimpleDateFormat("HH:mm", Locale.US) };

	/**
	 * Runs when a bound start or end variable changes. It cancels the pending alarm and clears
	 * nextScheduledCal to epoch 0 so that the old window's alarm is not handed to the calculator
	 * as the reference, then reschedules from the new window.
	 */
	private Observer updateStartTimesObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			alarmManager.cancel(pendingIntent);
			nextScheduledCal.setTimeInMillis(0l);
			scheduleNextAlarm(reInitTimeRangeAndGetNextAlarm());

		}
	};

	/**
	 * Called only when the source turns true and undone in removeObserverFromVariables when it
	 * turns false; null variables are skipped because their names were empty in init.
	 */
	private void addObserverToVariables() {
		if (startTimeVar != null) {
			startTimeVar.addObserver(updateStartTimesObserver);
		}
		if (endTimeVar != null) {
			endTimeVar.addObserver(updateStartTimesObserver);
		}
	}

	private void removeObserverFromVariables() {
		if (startTimeVar != null) {
			startTimeVar.deleteObserver(updateStartTimesObserver);
		}
		if (endTimeVar != null) {
			endTimeVar.deleteObserver(updateStartTimesObserver);
		}
	}

	/**
	 * Reads both bounds again, reinitialises the calculator with them and asks it for the current
	 * or next alarm relative to the last scheduled one and the present time.
	 */
	private Calendar reInitTimeRangeAndGetNextAlarm() {
		computedStartTime = CalendarUtil.INSTANCE.getTimeFromVariable(variableNameStartTime, this.startTime, formats);
		computedEndTime = CalendarUtil.INSTANCE.getTimeFromVariable(variableNameEndTime, this.endTime, formats);
		// init the random time generator
		randomTimeCalculator.initTimes(new LocalTime(computedStartTime), new LocalTime(computedEndTime));
		return randomTimeCalculator.calculateActualOrNextAlarm(new DateTime(nextScheduledCal), DateTime.now()).toCalendar(Locale.getDefault());
	}

	/**
	 * Used right after an alarm fired: picks the next stratified window counted from now and
	 * places a random alarm in it, using the last scheduled time as the reference.
	 */
	private Calendar calculateNextAlarm() {
		TimeWindow nextTimeWindow = randomTimeCalculator.calcNextStratifiedWindow(DateTime.now());
		return randomTimeCalculator.calculateAlarm(new DateTime(nextScheduledCal), nextTimeWindow).toCalendar(Locale.getDefault());
	}

	/**
	 * Stores the given alarm time and schedules the alarm at it.
	 *
	 * @param nextAlarmCal
	 *            time at which the next alarm should fire
	 */
	private void scheduleNextAlarm(Calendar nextAlarmCal) {
		nextScheduledCal.setTimeInMillis(nextAlarmCal.getTimeInMillis());
		// Stored as a string of epoch milliseconds, which init reads back through getDateValue.
		nextScheduledCalVar.setValue(String.valueOf(nextAlarmCal.getTimeInMillis()));

		AlarmManagerUtil.setRtcWakeupAlarm(alarmManager, pendingIntent, nextAlarmCal);
		Timber.log(Log.DEBUG, "Next trigger set to trigger at: " + nextAlarmCal.getTime());
	}

	@Override
	public void destroy() {
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void init() {
		// The default "0" makes a first run start from epoch 0, meaning no alarm has been
		// scheduled yet.
		nextScheduledCalVar = Variable.getOrCreateVariable(RANDOM_TIME_STRING + getId(), "String", "0");
		nextScheduledCal = Calendar.getInstance();
		nextScheduledCal.setTimeInMillis(nextScheduledCalVar.getDateValue().getTime());

		// Both name fields must be non-null here; equals is called on them directly.
		if (!variableNameStartTime.equals("")) {
			startTimeVar = Variable.getOrCreateVariable(variableNameStartTime, "String", "");
		}
		if (!variableNameEndTime.equals("")) {
			endTimeVar = Variable.getOrCreateVariable(variableNameEndTime, "String", "");
		}
		computedStartTime = CalendarUtil.INSTANCE.getTimeFromVariable(variableNameStartTime, this.startTime, formats);
		computedEndTime = CalendarUtil.INSTANCE.getTimeFromVariable(variableNameEndTime, this.endTime, formats);

		pendingIntent = getPendingIntent();
		alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

		// Converted before it is wrapped in a Duration, so that the millisecond value is used as a
		// span.
		minTimeBetweenPrompts = CalendarUtil.INSTANCE.toGmt(minTimeBetweenPrompts);
		//start random time instance
		randomTimeCalculator = new RandomTimeCalculator(
				new LocalTime(computedStartTime),
				new LocalTime(computedEndTime),
				new Duration(minTimeBetweenPrompts.getTime()),
				numberOfPrompts);



		// Window length in ms. Example: start 17:00 and end 02:00 means end is before start, so 24
		// h is added to the end: 26:00 minus 17:00 gives 9 h.
		long startEndRange;
		long toMidnight;
		if (computedEndTime.before(computedStartTime)) {
			toMidnight = new Date(computedEndTime.getTime() + (24 * 60 * 60 * 1000)).getTime() - computedStartTime.getTime();
			startEndRange = toMidnight;
		} else {
			startEndRange = computedEndTime.getTime() - computedStartTime.getTime();
		}
		Timber.log(Log.DEBUG, "TotalDistance is: " + startEndRange);
		// Share of the window per prompt. For the defaults, 08:00 to 20:00 is 12 h and 12 h
		// divided by 8 prompts gives 90 min.
		long varianceSpace = startEndRange / numberOfPrompts;
		Timber.log(Log.DEBUG, "Variance is: "+varianceSpace);
		//Show error if random time generation is wrong
		if(minTimeBetweenPrompts.getTime() > varianceSpace){

			Timber.log(Log.WARN, "Configuration error in 'Random Time': 'Number of Prompts' do not fit into day because of 'Minimum Time Between Prompts'.");
			lanterenXS.getInstance().showToast("Configuration error in 'Random Time': 'Number of Prompts' do not fit into day because of 'Minimum Time Between Prompts'.", Toast.LENGTH_LONG);
			return;
		} else if (minTimeBetweenPrompts.getTime()*2 > varianceSpace){

			Timber.log(Log.WARN, "Configuration warning in 'Random Time': 'Minimum Time Between Prompts' is too high to get a good random distribution.");
			lanterenXS.getInstance().showToast("Configuration warning in 'Random Time': 'Minimum Time Between Prompts' is too high to get a good random distribution.", Toast.LENGTH_LONG);
		}

	}

	@Override
	public void onBroadcastReceived(Intent intent, boolean triggered) {
		// Broadcasts with triggered false are ignored, so no trigger fires and nothing is
		// rescheduled.
		if (triggered) {
			final Calendar calOld = Calendar.getInstance();

			trigger("Random Time: " + formats[1].format(calOld.getTime()));
			// Scheduled after trigger, so the next alarm is computed from the time after the
			// successors were started.
			scheduleNextAlarm(calculateNextAlarm());
		}

	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean sourceState) {

		// Schedules before the observers are attached, so a variable change can only reschedule an
		// alarm that already exists.
		if (sourceState) {
			scheduleNextAlarm(reInitTimeRangeAndGetNextAlarm());
			addObserverToVariables();
		} else {
			alarmManager.cancel(pendingIntent);
			removeObserverFromVariables();
		}
	}
}
