package com.lanteren.xs.android.stdlib.sampling.actions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;

import java.util.Date;

/**
 * This action prevents too much triggers.
 */
@FlowNodeAnnotation(
        name = "Frequency Limit",
        category = "Advanced",
        description = "This action prevents too much triggers.",
        weight = "2030",
        visibility = Level.ALPHA
)
public class FrequencyLimitAction extends Action {
	
	/**
	 * Minimal time between triggers in seconds
	 */
	@FlowNodePropertyAnnotation(
            name = "Time between triggers",
            defaultValue = "3600",
            description = "Minimal time between triggers in seconds",
            validation = "required:true, digits:true",
            visibility = Level.ALPHA
    )
	public Integer minTimeBetween = 60 * 60;
	
	/**
	 * Time of last successful trigger in ms
	 */
	private long lastTime = 0;

	/**
	 * checkTrigger
	 * @param source FlowNode
	 */
	private void checkTrigger(FlowNode source) {
		// minTimeBetween is in seconds; for example, 3600 means at least 3,600,000 ms since the
		// last trigger. Multiplied as long, so limits above about 24 days do not overflow.
		if ((lastTime + minTimeBetween * 1000L) < new Date().getTime()) {
			// Only successful triggers reset the window; blocked activations do not extend it.
			lastTime = new Date().getTime();
			trigger();
		}
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state) {
			checkTrigger(source);
		}
	}
}
