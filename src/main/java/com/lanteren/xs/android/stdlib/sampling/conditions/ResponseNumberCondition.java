/*
 * Keeps the state true while the shared ResponseNumber variable lies in an inclusive range. init
 * fetches the variable from the Variables registry and activateCondition subscribes and evaluates
 * once. Later changes are re-evaluated only while the source state is true, and
 * deactivateCondition unsubscribes.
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

@FlowNodeAnnotation(
        name = "Number of Responses",
        description = "This condition is true if the number of responses are in the defined range (Response number starts with 0 and increments if a form is completed).",
        category = "Study",
        weight = "15",
        visibility = Level.ALPHA
)
public class ResponseNumberCondition extends Condition implements Observer {

    @FlowNodePropertyAnnotation(name = "Minimum responses",
    description = "Minimum responses to be true", visibility = Level.BETA,
    defaultValue = "0", validation = "required:true, digits:true")
    public Integer startNumber = 0;

    @FlowNodePropertyAnnotation(name = "Maximum responses",
            description = "Maximum responses to be true", visibility = Level.BETA,
            defaultValue = "50", validation = "required:true, digits:true")
    public Integer endNumber = 50;

    private Variable var = null;
	@Override
	public void activateCondition() {
        var.addObserver(this);
        checkVariable();
	}

    /**
     * Both bounds are inclusive: with the defaults 0 and 50, values 0 and 50 give true and 51
     * gives false. The value must be integer text, because Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private void checkVariable() {
        int value = Integer.parseInt(var.getValue());
        if (value >= startNumber && value <= endNumber) {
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
        // No placeholder is created when the lookup finds nothing.
        var = Variables.getInstance().get("ResponseNumber");

	}


	@Override
	public void update(Observable observable, Object data) {
		if (sourceStateIsTrue()) {
            checkVariable();
		}

	}

}
