/*
 * Flow node that does its work when trigger() is called with no arguments.
 */
package com.lanteren.xs.android.core.sampling

interface IAction : IFlowNode {
    fun trigger()
}
