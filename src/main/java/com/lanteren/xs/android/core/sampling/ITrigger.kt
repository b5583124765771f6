/*
 * Flow node fired with a description string that can also report its trigger reason.
 */
package com.lanteren.xs.android.core.sampling

interface ITrigger : IFlowNode {
    fun trigger(triggerDescription: String)
    fun getTriggerReason(): String
}
