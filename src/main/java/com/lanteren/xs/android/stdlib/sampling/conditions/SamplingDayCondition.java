/*
 * Keeps the state true while the shared SamplingDay variable lies between the start and end day,
 * both included. init looks the variable up and activateCondition observes it and evaluates once.
 * Each later change is logged and re-evaluated only while the source state is true, and
 * deactivateCondition stops observing.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

@FlowNodeAnnotation(
        name = "Sampling Day",
        description = "This condition is true if the sampling day is in the defined range (Sampling day starts with day 1 and increments at midnight if sampling is running).",
        category = "Time",
        weight = "70",
        visibility = Level.BETA
)
public class SamplingDayCondition extends Condition implements Observer {

    @FlowNodePropertyAnnotation(name = "Start day",
            visibility = Level.BETA, defaultValue = "1",
            description = "Start day as number", validation = "required:true, digits:true")
    public Integer startDay = 1;

    @FlowNodePropertyAnnotation(name = "End day",
            visibility = Level.BETA, defaultValue = "2",
            description = "End day as number", validation = "required:true, digits:true")
    public Integer endDay = 2;

    private Variable var = null;
    @Override
    public void activateCondition() {
        var.addObserver(this);
        checkVariable();
    }


    /**
     * With the defaults 1 and 2, the state is true on days 1 and 2 and false from day 3. A start
     * above the end never gives true.
     */
    private void checkVariable() {
        int value = Integer.parseInt(var.getValue());
        if (value >= startDay && value <= endDay) {
            setState(true);
        } else {
            setState(false);
        }
    }

    @Override
    public void deactivateCondition() {
        var.deleteObserver(this);

    }

    @Override
    public void init() {
        var = Variables.getInstance().get("SamplingDay");

    }


    @Override
    public void update(Observable arg0, Object arg1) {
        // This line is logged for every change, including changes skipped because the source state
        // is false.
        Timber.d("Sampling day was updated with " + var.getValue() + " while source state of " + getId() + " is " + sourceStateIsTrue());
        if (sourceStateIsTrue()) {
            checkVariable();
        }

    }

}
