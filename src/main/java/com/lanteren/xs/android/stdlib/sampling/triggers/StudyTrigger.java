/*
 * Fires when one of the configured study-state broadcasts arrives. init builds an IntentFilter
 * from the comma-separated property and a receiver that calls trigger. Registration follows the
 * source state, so the receiver listens only while the source is true.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.utils.BroadcastUtil;

/**
 * This event fires if the study start, end or resumes.
 *
 *
 */
@FlowNodeAnnotation(name = "Study Event",
        weight = "1260", category = "Deprecated",
        visibility = Level.DEVELOPER, description = "This event fires if the study reaches the specified state.")
public class StudyTrigger extends Trigger {

	@FlowNodePropertyAnnotation(name = "States to listen on", description = "Comma-seperated list of enabled states. [StudyStart, StudyEnd, ResumeStudy]", visibility = Level.DEVELOPER)
	public String intent = "";

	private BroadcastReceiver yourReceiver;
	private IntentFilter theFilter;

	@Override
	public void init() {
		theFilter = new IntentFilter();
		// Each entry of the configured comma-separated list is added as an action.
		for (String state : intent.split(",")) {
			// Spaces around entries are trimmed, so "StudyStart, StudyEnd" adds "StudyStart" and
			// "StudyEnd". An empty property adds one empty action.
			theFilter.addAction(state.trim());
		}
		yourReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The message includes the Intent's string form, which names the action received.
				trigger("Study Event: " + intent);
			}
		};
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean sourceState) {
		if (sourceState) {
			BroadcastUtil.registerBroadcastReceiver(getContext(),
					yourReceiver, theFilter, 2);
		} else {
			try {
				// Unregistering a receiver that was never registered throws on Android. The
				// exception is ignored so that a false state arriving first is harmless.
				getContext().unregisterReceiver(yourReceiver);
			} catch (Exception ignored) {
			}
		}
	}

}
