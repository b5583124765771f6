/*
 * Fires a trigger and describes why it fired. trigger writes the name and the time to shared
 * variables and increments a shared counter. It then attaches a TriggerInfo to the node and sets
 * the state to true and then back to false. The true step is what sends that info to the
 * listeners. getTriggerReason searches the source graph, depth first, for active conditions and
 * joins their reason texts.
 */
package com.lanteren.xs.android.core.sampling;

import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.time.ZoneId;

import java.util.Date;

/* A trigger fires by storing its name, counter and time in the trigger variables
 * and then setting its state to true and back to false.
 */
public abstract class Trigger extends FlowNode implements ITrigger {
    /**
     * For each source, the reasons from its own sources come first, then the source's reason if it
     * is an ICondition, is currently true and has a non-empty reason. Example: active sources with
     * reasons "a" and "b" give "a b ", which trim turns into "a b".
     */
    private String getTriggerReason(FlowNode obj) {
        StringBuilder sb = new StringBuilder();
        for (FlowNode fn : obj.sourceList) {
            sb.append(getTriggerReason(fn));
            if (fn instanceof ICondition && fn.getState()) {
                ICondition c = (ICondition) fn;
                String reason = c.getConditionReason();
                if (!reason.equals("")) {
                    sb.append(reason).append(" ");
                }
            }
        }
        return sb.toString().trim();
    }

    @Override
    public void trigger(String name) {
        Date timestamp = new Date();
        Variables.getInstance().get(TRIGGER_NAME).setValue(name);
        Variable counter = Variables.getInstance().get(TRIGGER_COUNTER);
        counter.increment(1);
        Variables.getInstance().get(TRIGGER_DATETIME).setValue(String.valueOf(timestamp.getTime()));
        TriggerInfo triggerInfo = new TriggerInfo(name, counter.getLongValue(), timestamp, ZoneId.systemDefault());

        // setTriggerInfo must come before setState, because setState passes the stored info to the
        // listeners.
        setTriggerInfo(triggerInfo);
        setState(true);
        setState(false);
    }

    @Override
    public String getTriggerReason() {
        return getTriggerReason(this);
    }
}
