package com.lanteren.xs.android.core.sampling;

/* An action is executed in order to create an effect in the system.
 * Triggering an action sets its state to true and back to false.
 */
public abstract class Action extends FlowNode implements IAction {

    @Override
    public void trigger() {
        // Fires as a true then false pulse through ActionTrigger.
        ActionTrigger.fire(this);
    }
}
