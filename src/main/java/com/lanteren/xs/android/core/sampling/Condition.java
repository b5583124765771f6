package com.lanteren.xs.android.core.sampling;

/**
 * A condition is activated when its sources become true and deactivated,
 * with its state reset to false, when they become false.
 */
public abstract class Condition extends FlowNode implements ICondition {
    @Override
    public String getConditionReason() {
        return "";
    }

    @Override
    public void onSourceStateChanged(FlowNode caller, boolean state) {
        // Activation does not set the state; only deactivation forces it back to false.
        if (state) {
            activateCondition();
        } else {
            deactivateCondition();
            setState(false);
        }
    }
}
