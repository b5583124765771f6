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
		// last trigger. The int multiplication overflows above about 2,147,483 seconds.
		if ((lastTime + minTimeBetween * 1000) < new Date().getTime()) {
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
