/*
 * Fires its successors every time the source turns true, and puts the source's trigger reason in
 * parentheses when that reason is not empty.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;

@FlowNodeAnnotation(category = "Time", description = "This event fires as soon as the previous node is true.", ios = true, name = "Immediately", visibility = Level.BETA, web = true, weight = "1020")
public class ImmediatelyTrigger extends Trigger {

    @Override
    public void init() {

    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        if (isTrue) {
            String triggerReason = getTriggerReason();
            // A reason of "Fixed Time: 14:00" gives "Immediately (Fixed Time: 14:00)". An empty
            // reason gives "Immediately " with a trailing space.
            trigger("Immediately " + (!triggerReason.equals("") ? "(" + triggerReason + ")" : ""));
        }
    }

}
