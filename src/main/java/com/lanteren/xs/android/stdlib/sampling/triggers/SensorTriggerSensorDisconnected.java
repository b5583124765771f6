/*
 * Fires whenever the "triggerapp.sensor.disconnected" broadcast is received, using the
 * intent-receiving behavior inherited from IntentReceivedTrigger.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;

/**
 * Listen on the the "triggerapp.sensor.disconnected" Broadcast.
 *
 *
 */
@FlowNodeAnnotation(name = "SensorTrigger: Sensor Disconnected",
        weight = "1230", category = "Deprecated",
        visibility = Level.ALPHA, description = "Triggers when the coupled sensor of the 'Sensor Trigger' was disconnected from the smartphone.")
public class SensorTriggerSensorDisconnected extends IntentReceivedTrigger {

	@Override
	public void init() {
		// Assigned before super.init() so that the inherited setup sees this action.
		intent = "triggerapp.sensor.disconnected";
		super.init();
	}

}
