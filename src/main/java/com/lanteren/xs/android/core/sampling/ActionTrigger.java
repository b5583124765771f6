package com.lanteren.xs.android.core.sampling;

/* Fires an action by setting its state to true and then back to false. */
public abstract class ActionTrigger {

    public static void fire(IAction action) {
        // Both calls notify listeners, so sinks see the change to true and then to false.
        action.setState(true);
        action.setState(false);
    }
}
