/*
 * Fires on the "triggerapp.sensor.stopped" broadcast through the inherited intent-receiving
 * behavior of IntentReceivedTrigger.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;

/**
 * Listens on the "triggerapp.sensor.stopped" Broadcast.
 *
 *
 */
@FlowNodeAnnotation(name = "SensorTrigger: Sensor Stopped",
        weight = "1240", category = "Deprecated",
        visibility = Level.ALPHA, description = "Triggers when the coupled sensor of the 'Sensor Trigger' was stopped.")
public class SensorTriggerSensorStopped extends IntentReceivedTrigger {

	@Override
	public void init() {
		// Must be set before super.init(), which runs with the intent field already filled.
		intent = "triggerapp.sensor.stopped";
		super.init();
	}

}
