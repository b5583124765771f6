/*
 * Sets the state to the logical AND of every source node's current state, recomputed whenever any
 * source changes.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;

@FlowNodeAnnotation(
        name = "All sources valid",
        description = "This condition is true if all source conditions are valid (Logic AND).",
        category = "Advanced",
        visibility = Level.DEVELOPER,
        weight = "60"
)
public class LogicAndCondition extends LogicCondition {

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // Starts true, so with no sources the result is true; the loop stops at the first false
        // source.
        boolean b = true;
        for (FlowNode sourceNode : sourceList) {
            b = b && sourceNode.getState();
            if (!b) break;

        }
        setState(b);
    }

}
