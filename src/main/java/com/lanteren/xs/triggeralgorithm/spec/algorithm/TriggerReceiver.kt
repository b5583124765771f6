package com.lanteren.xs.triggeralgorithm.spec.algorithm

/**
 * Gets a one-shot event from an algorithm. It is notified before the matching condition state is
 * set.
 */
interface TriggerReceiver {

	/**
	 * This method needs to be called if the algorithm detects a requirement to do something
	 * (as starting new measurements).
	 *
	 * @param triggerName Name of the trigger, e.g. ActivityStateChange.
	 * @param value The new state of the [triggerName], e.g. "Walking", "Running", "MVPA".
	 */
	public fun triggerMe(triggerName: String, value: String)

}
