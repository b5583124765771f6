/*
 * Fires the first time the source is true and never again, using a string variable as a per-node
 * "already fired" flag.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.sampling.variables.Variable;

@FlowNodeAnnotation(category = "Time", description = "This event fires only once after the previous node is true.", ios = true, name = "Initial", visibility = Level.BETA, web = true, weight = "1020")
public class InitialTrigger extends Trigger {

    private Variable var;

    @Override
    public void init() {
        // The name "Initial_" plus the node id gives each node its own flag. The variable is
        // created with "false" if it does not exist yet.
        var = Variable.getOrCreateVariable("Initial_"+getId(), "String", "false");
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean isTrue) {
        // Boolean.valueOf returns true only for "true", ignoring case. The flag is set after
        // trigger, so the firing happens before the node marks itself done.
        if (isTrue && !Boolean.valueOf(var.getValue())) {
            trigger("Initial");
            var.setValue("true");
        }
    }

}
