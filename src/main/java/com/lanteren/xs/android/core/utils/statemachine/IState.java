/*
 * Defines the contract StateMachine drives: enter and exit run on each transition, processMessage
 * returns HANDLED or NOT_HANDLED, and getName appears in the log line for unhandled messages.
 */
package com.lanteren.xs.android.core.utils.statemachine;

import android.os.Message;

/**
 * A state of a StateMachine.
 */
public interface IState {
    /** processMessage: the message was handled. */
    boolean HANDLED = true;
    /** processMessage: the message was not handled. */
    boolean NOT_HANDLED = false;

    void enter();

    void exit();

    boolean processMessage(Message msg);

    String getName();
}
