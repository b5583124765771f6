package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.core.sampling.FlowNode;

public class LogicOrCondition extends LogicCondition {

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // Mirrors the last reported source state and does not look at the other sources in
        // sourceList.
        setState(state);
    }
}
