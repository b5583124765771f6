package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import com.lanteren.xs.android.core.sampling.ConditionReasons
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.ICondition
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.ConditionReceiver

/**
 * Abstract superclass for `Triggers` that behave like
 * `Condition`s, i. e., they get activated and deactivated and remember their state.
 * They register at the algorithm both as trigger and as condition receiver.
 *
 * @param T the type of algorithm this trigger wraps.
 */
open class AbstractSensorConditionTrigger<T: AbstractAlgorithm>: AbstractSensorTriggerTrigger<T>(), ICondition, ConditionReceiver {

    /**
     * Left empty because registration is done directly in onSourceStateChanged rather than through
     * these hooks.
     */
    override fun activateCondition() {
        // override in sub classes
    }

    override fun deactivateCondition() {
        // override in sub classes
    }

    /**
     * The trigger registers as both trigger and condition receiver, so both must be removed on a
     * false state.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            algorithm!!.registerTriggerReceiver(this)
            algorithm!!.registerConditionReceiver(this)
        } else {
            // State is cleared before unregistering, so the receivers still see it go false.
            setState(false)
            algorithm!!.unregisterTriggerReceiver(this)
            algorithm!!.unregisterConditionReceiver(this)
        }
        algorithm!!.setIsActive(sourceState)
    }

    /**
     * Name and reason are stored before the state changes, so listeners reacting to the change can
     * read the new reason.
     */
    override fun setState(conditionName: String, conditionReason: String, state: Boolean) {
        lastTriggerName = conditionName
        lastTriggerValue = conditionReason
        setState(state)
    }

    override fun getConditionReason(): String {
        return ConditionReasons.reasonOf(this)
    }
}
