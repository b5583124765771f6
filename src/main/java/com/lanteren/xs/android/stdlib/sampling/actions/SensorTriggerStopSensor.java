/*
 * Configures its parent class with a fixed action string during init and adds nothing else.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;

/**
 * This action stops the coupled sensor of the 'Sensor Trigger'
 */
@FlowNodeAnnotation(
        name = "SensorTrigger: Stop Sensor",
        category = "Deprecated",
        description = "This action stops the coupled sensor of the 'Sensor Trigger'", weight = "1500",
        visibility = Level.ALPHA
)
public class SensorTriggerStopSensor extends IntentAction {

	@Override
	public void init() {
        // Assigned before super.init() so the parent's init already sees this action.
        action = "triggerapp.sensor.stop";
		super.init();
	}
}
