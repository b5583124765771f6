/*
 * Fires when the phone sends any of the configured broadcast actions. init turns the
 * comma-separated property into an IntentFilter and creates a receiver that calls trigger. The
 * receiver is registered only while the source is true and unregistered when it turns false, so
 * init must run before any state change.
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
 * This event fires if the smartphone and user interacts with it and its
 * configured intent is sent.
 *
 *
 */
@FlowNodeAnnotation(name = "Smartphone Event",
        weight = "1050", category = "Smartphone",
        visibility = Level.DEVELOPER, description = "This event fires if the smartphone performs the specified operation.")
public class SmartphoneTrigger extends Trigger {

	@FlowNodePropertyAnnotation(name = "Operation to listen on", description = "Comma-seperated list of enabled operations. [UserPresent, DeviceStart, DeviceShutdown, DevicePowerConnected]", visibility = Level.DEVELOPER)
	public String intent = "";

	private BroadcastReceiver yourReceiver;
	private IntentFilter theFilter;

	@Override
	public void init() {
		theFilter = new IntentFilter();
		// The property is a comma-separated list: each operation becomes an action of its own.
		for (String action : intent.split(",")) {
			// Trimming removes the spaces after commas, so "UserPresent, DeviceStart" yields the
			// two actions "UserPresent" and "DeviceStart". An empty property still yields one
			// empty action, because splitting "" returns a single empty string.
			theFilter.addAction(action.trim());
		}
		yourReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The message includes the received Intent's string form, so the log shows which
				// action fired.
				trigger("Smartphone Event: " + intent);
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
				// Android throws IllegalArgumentException when a receiver that is not registered
				// is unregistered. Swallowing it lets a false state arrive before any true state
				// without failing.
				getContext().unregisterReceiver(yourReceiver);
			} catch (Exception ignored) {
			}
		}
	}
}
