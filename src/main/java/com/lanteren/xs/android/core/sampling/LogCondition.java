package com.lanteren.xs.android.core.sampling;

/* A condition whose activation and deactivation do nothing. */
public abstract class LogCondition extends Condition {

    @Override
    public void activateCondition() {

    }

    @Override
    public void deactivateCondition() {

    }
}
