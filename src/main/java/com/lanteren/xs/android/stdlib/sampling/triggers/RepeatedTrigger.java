/*
 * Fires an elapsed-realtime wakeup alarm every checkInterval seconds while the source stays true,
 * optionally shifted by a random offset. Each reschedule advances a base timestamp by one interval
 * and places the alarm at that base plus any offset. With checkOtherTriggers on, it observes the
 * shared TriggerDateTime variable, and a change there restarts the interval from the present time.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;
import com.lanteren.xs.android.core.utils.CalendarUtil;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

/**
 * This trigger fires in the configured interval as long as the previous
 * condition stays true.
 *
 *
 */
@FlowNodeAnnotation(name = "Repeated",
        weight = "1015", ios = true, web = true, category = "Time",
        visibility = Level.BETA, description = "This trigger fires in the " +
        "configured interval as long as the previous condition stays true.")
public class RepeatedTrigger extends Trigger implements BroadcastReceivedListener, Observer {

	/**
	 * Interval in seconds; it is multiplied by 1000L so the sum stays in long.
	 */
	@FlowNodePropertyAnnotation(name = "Repeat interval", defaultValue = "3600", ios = true, web = true, description = "Interval to trigger in seconds. 3600 = 1 hour.", validation = "required:true, digits:true", visibility = Level.BETA)
	public Integer checkInterval = 3600;
	@FlowNodePropertyAnnotation(name = "Reset time, when other triggers happen", defaultValue = "false", visibility = Level.ALPHA, description = "When enabled, the interval time is reset, if another trigger happened during the interval time.", validation = "required:true, boolean:true")
	public Boolean checkOtherTriggers = false;

	/**
	 * Jitter bound in seconds. Each alarm is moved by a whole number of seconds from -value to
	 * value-1, so 600 allows -600 to 599 s.
	 */
	@FlowNodePropertyAnnotation(name = "Randomization time", defaultValue = "0", ios = true, web = true, description = "Time to randomize the repeat interval in seconds. e.g. 600 = \u00B110 minutes.", validation = "required:true, digits:true", visibility = Level.ALPHA)
	public Integer randomizationTime = 0;

	private AlarmManager alarmManager;
	private Variable triggerDateTime;
	/**
	 * Elapsed-realtime base of the schedule. The jitter is applied only to the alarm time and
	 * never stored here, so offsets do not add up over repeats.
	 */
	private long lastTimeStamp;
	private PendingIntent pendingIntent;

	/**
	 * Returns a random value from -range (inclusive) to range (exclusive).
	 *
	 */
	private static int generatRandomPositiveNegitiveValue(final int range) {
		// Math.random is in [0,1). Multiplying by 2*range and truncating gives 0 to 2*range-1, and
		// subtracting range shifts it. For range 600 this gives -600 to 599.
		return -range + (int) (Math.random() * range * 2);
	}

	private void resetAutoTrigger() {
		alarmManager.cancel(pendingIntent);
		// Advances from the previous base, not from now. With base 0 and 3600 s the alarm is at
		// 3,600,000 ms, then at 7,200,000 ms, regardless of when the broadcast was handled.
		lastTimeStamp = lastTimeStamp + checkInterval * 1000L;
		long checkTime = lastTimeStamp;
		if (randomizationTime > 0) {
			checkTime += (generatRandomPositiveNegitiveValue(randomizationTime)) * 1000;
		}
		// ELAPSED_REALTIME_WAKEUP matches the base, which is taken from getElapsedRealtime.
		AlarmManagerUtil.setAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
				pendingIntent, checkTime);
		Timber.log(Log.DEBUG, "Next trigger set to trigger in: " + checkInterval + " seconds");
	}

	@Override
	public void destroy() {
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void init() {
		pendingIntent = getPendingIntent();
		alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		// Must run before a source state change, because the observer calls use triggerDateTime.
		triggerDateTime = Variables.getInstance().get("TriggerDateTime");
	}

	@Override
	public void onBroadcastReceived(Intent intent, boolean triggered) {
		if (triggered) {
			// Detaching around this node's own trigger call means a change to TriggerDateTime
			// during it does not reach update and restart the interval.
			if (checkOtherTriggers) {
				triggerDateTime.deleteObserver(this);
			}
			trigger("Repeated: " + checkInterval + "s");
			if (checkOtherTriggers) {
				triggerDateTime.addObserver(this);
			}

			resetAutoTrigger();
		}
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean sourceState) {
		if (sourceState) {
			// The first alarm comes one interval after the source became true.
			lastTimeStamp = CalendarUtil.INSTANCE.getElapsedRealtime();
			resetAutoTrigger();
			if (checkOtherTriggers) {
				triggerDateTime.addObserver(this);
			}
		} else {
			alarmManager.cancel(pendingIntent);
			if (checkOtherTriggers) {
				triggerDateTime.deleteObserver(this);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// A change seen after the source turned false is ignored, so a cancelled alarm is not set
		// again.
		if (sourceStateIsTrue()) {
			lastTimeStamp = CalendarUtil.INSTANCE.getElapsedRealtime();
			resetAutoTrigger();
		}
	}
}
