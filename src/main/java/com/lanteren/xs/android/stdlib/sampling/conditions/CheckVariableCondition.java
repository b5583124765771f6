/*
 * Compares a named shared variable against a configured value and sets the condition state from
 * the result. init looks the variable up by name in the global Variables registry and creates it
 * with value "0" if it is absent. activateCondition then subscribes as an observer and evaluates
 * once. Each later change is re-evaluated only while the source state is true, and
 * deactivateCondition unsubscribes, so init must run before either call.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.util.Observable;
import java.util.Observer;

@FlowNodeAnnotation(
        name = "Check Mutable Value",
        description = "This condition is true if the mutable value is equal to the compare value.",
        category = "Advanced",
        weight = "6",
        visibility = Level.ALPHA
)
public class CheckVariableCondition extends Condition implements Observer {

    @FlowNodePropertyAnnotation(name = "Mutable Value",
            visibility = Level.ALPHA,
            validation = "required:true, pattern: \"label\"",
            defaultValue = "Counter",
            description = "Name of the Mutable Value. [Predefined Mutable Values are SamplingDay, SamplingNumber]")
    public String variable = "Counter";

    @FlowNodePropertyAnnotation(name = "Comparison Operator",
            visibility = Level.ALPHA,
            validation = "required:true, oneOf: [\"equal\", \"unequal\", \"greater\", \"less\"]", defaultValue = "equal",
            description = "Comparison operators between Mutable Value and Compare Value, e.g. is true if Mutable Value is 'greater' than Compare Value (equal, unequal, greater, less)")
    public String comparator = "equal";

    @FlowNodePropertyAnnotation(name = "Compare Value",
            visibility = Level.ALPHA, defaultValue = "1", description = "Value to compare the mutable value to (Not case sensitive).",
            validation = "required:true")
    public String compareValue = "1";


    Variable var = null;

    /**
     * Picks the comparison by the trimmed operator name, ignoring case. equal and unequal compare
     * the text ignoring case, so "Yes" equals "yes". greater and less parse both sides as long, so
     * "10" greater "9" is true even though it sorts lower as text. Non-numeric input leaves the
     * state as it was, and so does an operator that matches none of the four.
     */
    private void checkVariable() {

        if (comparator.trim().equalsIgnoreCase("equal")) {
            setState(var.getValue().equalsIgnoreCase(compareValue));
        } else if (comparator.trim().equalsIgnoreCase("unequal")) {
            setState(!var.getValue().equalsIgnoreCase(compareValue));
        } else if (comparator.trim().equalsIgnoreCase("greater")) {
            // Both sides are checked before parsing so the parse below cannot throw. If the
            // variable value fails, the compare value is not checked, so at most one toast appears
            // per evaluation.
            if (checkIfNumberWithErrorToast(var.getValue()) && checkIfNumberWithErrorToast(compareValue)) {
                setState(Long.parseLong(var.getValue()) > Long.parseLong(compareValue));
            }
        } else if (comparator.trim().equalsIgnoreCase("less")) {
            if (checkIfNumberWithErrorToast(var.getValue()) && checkIfNumberWithErrorToast(compareValue)) {
                setState(Long.parseLong(var.getValue()) < Long.parseLong(compareValue));
            }
        }

    }

    @Override
    public void activateCondition() {
        var.addObserver(this);
        checkVariable();
    }

    /**
     * Returns whether the text parses as a long and shows a long toast naming the variable when it
     * does not.
     */
    public boolean checkIfNumberWithErrorToast(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            lanterenXS.getInstance().showToast(
                    "Error, could not convert variable \""
                            + variable + "\" with the value \""
                            + var + "\" to a number", Toast.LENGTH_LONG);
            return false;
        }
    }

    @Override
    public void deactivateCondition() {
        var.deleteObserver(this);

    }

    @Override
    public void init() {
        var = Variables.getInstance().get(variable);
        if (var == null) {
            // A missing variable is registered with initial value "0", so a new condition compares
            // against "0" until something sets it.
            var = Variables.getInstance().put(variable, new Variable(variable, "0", "String", false));
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // Changes that arrive while the source state is false are skipped. The state then keeps
        // the result of the last evaluation.
        if (sourceStateIsTrue()) {
            checkVariable();
        }

    }

}
