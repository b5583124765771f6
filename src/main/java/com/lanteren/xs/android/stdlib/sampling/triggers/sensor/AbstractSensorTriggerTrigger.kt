/*
 * Turns algorithm callbacks into trigger events in the sampling flow. The upstream state decides
 * whether this node is registered as the algorithm's TriggerReceiver and whether the algorithm is
 * active. Each triggerMe call records the name and value, updates the global Trigger,
 * TriggerCounter and TriggerDateTime variables, and stores a TriggerInfo. It then pulses the
 * node's state. getTriggerReason walks the source nodes recursively to build a readable reason.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers.sensor

import com.lanteren.xs.android.core.sampling.Condition
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.ITrigger
import com.lanteren.xs.android.core.sampling.TriggerInfo
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.TriggerReceiver
import java.time.ZoneId
import java.util.Date

open class AbstractSensorTriggerTrigger<T : AbstractAlgorithm> : AbstractSensorTrigger<T>(),
    ITrigger, TriggerReceiver {

    override fun getTriggerReason(): String {
        return getTriggerReason(this)
    }

    /**
     * Registration or unregistration happens before setIsActive in both branches, and algorithm!!
     * throws if init has not run.
     */
    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            this.algorithm!!.registerTriggerReceiver(this)
        } else {
            algorithm!!.unregisterTriggerReceiver(this)
        }
        algorithm!!.setIsActive(sourceState)
    }

    /**
     * TriggerCounter is incremented first and then read back, so the TriggerInfo carries the new
     * count. TriggerDateTime holds epoch milliseconds as text.
     */
    override fun trigger(triggerDescription: String) {
        val now = Date()
        Variables.getInstance().get("Trigger").setValue(triggerDescription)
        val variable = Variables.getInstance().get("TriggerCounter")
        variable.increment(1)
        val triggerCounter: Long = variable.longValue.toLong()
        Variables.getInstance().get("TriggerDateTime").setValue(now.time.toString())
        val zoneId = ZoneId.systemDefault()
        setTriggerInfo(TriggerInfo(triggerDescription, triggerCounter, now, zoneId))
        // The state goes true and then straight back to false, so the node always ends a trigger
        // in the false state.
        setState(true)
        setState(false)
    }

    override fun triggerMe(
        triggerName: String,
        triggerValue: String
    ) {
        lastTriggerName = triggerName
        lastTriggerValue = triggerValue
        // For example, name "steps" and value "1200" give the description "steps 1200".
        trigger("$triggerName $triggerValue")
    }

    // Collects the reasons of all active source conditions, recursively, and trims the result
    private fun getTriggerReason(sourceFlowNode: FlowNode): String {
        // Depth first: the reasons from a source's own sources are added before that source's
        // reason. Only a Condition that is true and has a non-empty reason adds text, followed by
        // a space.
        val triggerReason = StringBuilder()
        with(sourceFlowNode) {
            for (source in sourceList) {
                triggerReason.append(getTriggerReason(source))
                if (source is Condition) {
                    if (source.getState() == true && source.getConditionReason() != "") {
                        triggerReason.append(source.getConditionReason()).append(" ")
                    }
                }
            }
            var str = triggerReason.toString()
            var startIndex = 0
            var endIndex = str.length - 1
            var startFound = false

            // Manual trim: startIndex first moves past leading characters <= ' ', then endIndex
            // moves back over trailing ones. For example "  a b " gives 2..4, which is "a b". For
            // empty or all-blank text startIndex ends past endIndex, giving "".
            while (startIndex <= endIndex) {
                val index = if (!startFound) startIndex else endIndex
                val match = str[index] <= ' '

                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }

            return str.subSequence(startIndex, endIndex + 1).toString()
        }
    }
}
