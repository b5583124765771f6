package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.core.sampling.FlowNode;

public class LogicOrCondition extends LogicCondition {

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // state is already the OR of all sources, as FlowNode.onSourceStateChanged works it out.
        setState(state);
    }
}
