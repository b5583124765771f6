/*
 * Runs every state callback on one HandlerThread: start() and quit() post their work, and messages
 * arrive through the same handler, so enter, exit and processMessage never overlap. States only
 * record a target with transitionTo, and performTransitions applies it after the current callback
 * returns. With no initial state set, start() enters nothing and messages are dropped.
 */
package com.lanteren.xs.android.core.utils.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A state machine running on its own thread: messages go to the current state, which may
 * call transitionTo(); after the message the current state is exited and the destination entered
 * (also when it is the same state).
 */
public class StateMachine {

    private final String name;
    private final List<IState> states = new ArrayList<>();
    private final HandlerThread thread;
    private final Handler handler;
    private IState initialState;
    /**
     * Volatile because getCurrentState() may be read on other threads while the machine's thread
     * changes it.
     */
    private volatile IState currentState;
    private IState destState;

    public StateMachine(String name) {
        this.name = name;
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With no current state, as before start, a message is dropped without a call to
                // unhandledMessage.
                if (currentState != null && !currentState.processMessage(msg)) {
                    unhandledMessage(msg);
                }
                // Runs after every message, handled or not, so a transitionTo inside
                // processMessage takes effect only once the message is done.
                performTransitions();
            }
        };
    }

    public String getName() {
        return name;
    }

    public void addState(IState state) {
        states.add(state);
    }

    public void setInitialState(IState state) {
        initialState = state;
    }

    /** Enters the initial state on the machine's thread. */
    public void start() {
        handler.post(() -> {
            destState = initialState;
            performTransitions();
        });
    }

    public void transitionTo(IState state) {
        destState = state;
    }

    public IState getCurrentState() {
        return currentState;
    }

    public Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    public void sendMessage(int what) {
        handler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(Message msg) {
        // Retargets a message obtained elsewhere so that this machine's handler receives it.
        msg.setTarget(handler);
        handler.sendMessage(msg);
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    /** Stops the machine: the current state is exited and onHalting() called. */
    public void quit() {
        handler.post(() -> {
            if (currentState != null) currentState.exit();
            currentState = null;
            onHalting();
            // quitSafely still delivers messages that are already due; with currentState now null,
            // they are dropped.
            thread.quitSafely();
        });
    }

    protected void unhandledMessage(Message msg) {
        Timber.d("%s: unhandled message %d in %s", name, msg.what,
                currentState == null ? null : currentState.getName());
    }

    protected void onHalting() {
    }

    private void performTransitions() {
        while (destState != null) {
            IState dest = destState;
            // Cleared before enter() so that a transitionTo inside enter chains. If A calls
            // transitionTo(B) in processMessage and B calls transitionTo(C) in enter, the loop
            // exits A, enters B, exits B and enters C.
            destState = null;
            if (currentState != null) currentState.exit();
            currentState = dest;
            dest.enter();
        }
    }
}
