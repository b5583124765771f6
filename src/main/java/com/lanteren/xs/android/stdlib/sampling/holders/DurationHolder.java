/*
 * Keeps a condition true for a set time after a source activates. An activating source arms an
 * elapsed-time wakeup alarm for duration and sets the state true, and the broadcast callback
 * cancels the alarm and sets the state false again. init must run before any other method, since
 * each one dereferences the alarm manager and pending intent that init stores. Deactivating
 * sources are ignored, so the state falls back only through the broadcast.
 */
package com.lanteren.xs.android.stdlib.sampling.holders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Holder;
import com.lanteren.xs.android.core.utils.AlarmManagerUtil;

/**
 * A {@link Holder} that stays true for a specific duration after one of its source nodes is
 * {@link #onSourceStateChanged(com.lanteren.xs.android.core.sampling.FlowNode, boolean) activated}.
 */
@FlowNodeAnnotation(name = "Follow-up", category = "Advanced", weight = "3025", visibility = Level.DEVELOPER, description = "This condition is true for the specified time as soon as it is activated.")
public class DurationHolder extends Holder implements BroadcastReceivedListener {

	/**
	 * Passed unchanged to the alarm helper as the alarm delay; the property validation accepts
	 * only digits.
	 */
	@FlowNodePropertyAnnotation(name = "Duration", description = "Time this condition is true in seconds", defaultValue = "10", visibility = Level.DEVELOPER, validation = "required:true, digits:true")
	public Integer duration = 10;

	private AlarmManager alarmManager;

	private PendingIntent pendingIntent;

	@Override
	public void destroy() {
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void init() {
		pendingIntent = getPendingIntent();
		alarmManager = (AlarmManager) getContext().getSystemService(
		        Context.ALARM_SERVICE);
	}

	@Override
	public void onBroadcastReceived(Intent intent, boolean screenOn) {
		// Cancelling first clears any alarm still pending before the state drops to false.
		alarmManager.cancel(pendingIntent);
		setState(false);
	}

	@Override
	public void onSourceStateChanged(FlowNode node, boolean active) {
		if (active) {
			AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent,
			        duration);
			setState(true);
		}
	}

}
