package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.ICondition
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.ConditionReceiver

/**
 * Abstract superclass for conditions.
 * When the source state turns true, it registers itself
 * at the algorithm as `ConditionReceiver`.
 * When the source state turns false, it un- registers itself from
 * the algorithm and resets its state.
 *
 * @param T the type of algorithm this condition wraps.
 */
open class AbstractSensorCondition<T: AbstractAlgorithm>: AbstractSensorTrigger<T>(), ICondition, ConditionReceiver {

    /**
     * Registration happens on a true source state; algorithm must already be set or this throws.
     */
    override fun activateCondition() {
        algorithm!!.registerConditionReceiver(this)
    }

    public override fun deactivateCondition() {
        algorithm!!.unregisterConditionReceiver(this)
    }

    /**
     * On a false state the condition is also forced false, so a stale true does not survive
     * deactivation.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            activateCondition()
        } else {
            deactivateCondition()
            setState(false)
        }
        // The algorithm is told about activity after (de)registration in both branches.
        algorithm!!.setIsActive(sourceState)
    }

    override fun setState(conditionName: String, conditionReason: String, state: Boolean) {
        lastTriggerName = conditionName
        lastTriggerValue = conditionReason
        setState(state)
    }

    override fun getConditionReason(): String {
        // Both name and reason must be known, otherwise an empty reason is given.
        return if (null != lastTriggerName && null != lastTriggerValue) lastTriggerName + " " + lastTriggerValue else ""
    }
}
