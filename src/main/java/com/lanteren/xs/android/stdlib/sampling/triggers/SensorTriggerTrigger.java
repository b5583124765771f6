/*
 * Fires on the "triggerapp.trigger" broadcast, using the receiving logic inherited from
 * IntentReceivedTrigger.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;

/**
 * listens on the "triggerapp.trigger" Broadcast.
 *
 *
 */
@FlowNodeAnnotation(name = "SensorTrigger: Trigger",
        weight = "1250", category = "Deprecated",
        visibility = Level.ALPHA, description = "Triggers when the 'Sensor Trigger' triggers.")
public class SensorTriggerTrigger extends IntentReceivedTrigger {

	@Override
	public void init() {
		// Set ahead of super.init() so the inherited setup uses this action.
		intent = "triggerapp.trigger";
		super.init();
	}

}
