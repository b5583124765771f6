/*
 * Inverts the state of whichever source changed last, so with several sources the result follows
 * only the latest change.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;

@FlowNodeAnnotation(
        name = "Invert",
        description = "This condition inverts the previous condition. It is true if the previous condition is false (Logic NOT).",
        category = "Advanced",
        visibility = Level.DEVELOPER,
        weight = "1030"
)
public class LogicNotCondition extends LogicCondition {
    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // A source turning true makes this false, and a source turning false makes it true.
        setState(!state);
    }
}
