package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.core.sampling.Condition;

/**
 * This is the base condition for logic conditions.
 *
 */
public abstract class LogicCondition extends Condition {
    /**
     * Logic conditions hold no receivers or observers. Their state only changes through
     * onSourceStateChanged.
     */
    @Override
    public void activateCondition(){
    }

    @Override
    public void deactivateCondition() {

    }
    @Override
    public void init() {

    }

}
