/*
 * Fires a trigger named "User Present" each time the system broadcasts ACTION_USER_PRESENT, but
 * only while the source node is active. init builds the filter and receiver once, and
 * onSourceStateChanged registers or unregisters that same receiver, so init must run before the
 * first state change.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

@FlowNodeAnnotation(
		name = "User Present",
		category = "Deprecated",
		visibility = com.lanteren.xs.android.annotations.Level.DEVELOPER,
		description = "This condition is true if the user is currently using the smartphone.",
		weight = "1260"
)
public class UserPresentTrigger extends Trigger {

	private IntentFilter theFilter;
	private BroadcastReceiver yourReceiver;
	private static final String ACTION = Intent.ACTION_USER_PRESENT;

	@Override
	public void init() {
		theFilter = new IntentFilter();
		theFilter.addAction(ACTION);
		yourReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				trigger("User Present");
			}
		};

	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state) {
			getContext().registerReceiver(yourReceiver, theFilter);
		} else {
			try {
				// Unregistering a receiver that is not currently registered throws, for example
				// after two false states in a row, and any such exception is ignored here.
				getContext().unregisterReceiver(yourReceiver);
			} catch (Exception e) {
			}
		}
	}

}
