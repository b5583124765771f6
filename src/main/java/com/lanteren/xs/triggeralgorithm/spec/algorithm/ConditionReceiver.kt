package com.lanteren.xs.triggeralgorithm.spec.algorithm

/**
 * Gets the on or off state of a named condition from an algorithm. For each state change it is
 * called once per registered receiver, after any trigger for the same change.
 */
interface ConditionReceiver {

	/**
	 * Receives a condition name with a [state]. The [conditionName] can be at larger condition class and [conditionReason] a small measured value.
	 *
	 * @param conditionName Name of the condition, e.g. InActivity hence that is not UnControlledTooHigh.
	 * @param conditionReason Reason of the condition to explain the given [conditionName].
	 * @param state The state if the condition is active or not.
	 */
	fun setState(conditionName: String, conditionReason: String, state: Boolean)

}
