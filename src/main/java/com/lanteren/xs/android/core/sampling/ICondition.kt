/*
 * Flow node that can be switched on and off and can report a reason string.
 */
package com.lanteren.xs.android.core.sampling

interface ICondition : IFlowNode {
    fun activateCondition()
    fun deactivateCondition()
    fun getConditionReason(): String
}
