/*
 * Serves as the base for concrete states: subclasses override only the callbacks they use, and
 * getName reports the subclass's simple name, so each state logs under its own class name.
 */
package com.lanteren.xs.android.core.utils.statemachine;

import android.os.Message;

/**
 * A state that does nothing on enter and exit and handles no message; states override what they need.
 */
public class State implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
