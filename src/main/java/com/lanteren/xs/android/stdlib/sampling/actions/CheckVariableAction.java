/*
 * Compares a named shared variable with a configured value whenever the source turns active, and
 * triggers the following nodes only when the comparison holds. init finds the variable, creating
 * it with value "0" if it is absent, and keeps it in v for checkVariable. Equal and unequal
 * compare text ignoring case. Greater and less parse both sides as long, and show a toast instead
 * of triggering if either side is not a number.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

/**
 * This action can check a mutable value and blocks following nodes if defined condition not applies.
 */
@FlowNodeAnnotation(
        name = "Check Mutable Value Action",
        category = "Advanced",
        description = "This action can check a mutable value and blocks following nodes if defined condition not applies.", weight = "2008",
        visibility = Level.ALPHA
)
public class CheckVariableAction extends Action {


    @FlowNodePropertyAnnotation(
            name = "Mutable Value",
            defaultValue = "Counter",
            description = "Name of the Mutable Value. [Predefined Mutable Values are SamplingDay, SamplingNumber]",
            validation = "required:true, pattern: \"label\"",
            visibility = Level.ALPHA
    )
    public String variable = "Counter";


	@FlowNodePropertyAnnotation(
            name = "Comparison Operator",
            defaultValue = "equal",
            description = "Comparison operators between Mutable Value and Compare Value, e.g. is true if Mutable Value is 'greater' than Compare Value (equal, unequal, greater, less)",
            validation = "required:true, oneOf: [\"equal\", \"unequal\", \"greater\", \"less\"]",
            visibility = Level.ALPHA
    )
	public String comparator = "equal";


    @FlowNodePropertyAnnotation(
            name = "Compare Value",
            defaultValue = "1",
            description = "Value to compare the mutable value to (Not case sensitive).",
            validation = "required:true",
            visibility = Level.ALPHA
    )
	public String compareValue = "1";


	/**
	 * Null until init runs; checkVariable dereferences it, so init must come first.
	 */
	Variable v = null;

	private void checkVariable() {
		
		// An operator other than the four listed matches no branch, so nothing is triggered.
		if (comparator.trim().equalsIgnoreCase("equal")) {
			
			// Text comparison ignoring case: a value of "Yes" matches a compare value of "yes".
			if (v.getValue().equalsIgnoreCase(compareValue)) {
				trigger();
			}
		} else if (comparator.trim().equalsIgnoreCase("unequal")) {
			
			if (!v.getValue().equalsIgnoreCase(compareValue)) {
				trigger();
			}
		}
        else if (comparator.trim().equalsIgnoreCase("greater"))
        {
            // Both sides must parse as long; for the value "abc" a toast is shown and the method
            // returns without triggering.
            if(!checkIfNumberWithErrorToast(v.getValue()) || !checkIfNumberWithErrorToast(compareValue))
                return;

            // For value "5" and compare value "3", 5 > 3, so successors are triggered; "10"
            // against "9" compares numerically, not as text.
            if (Long.parseLong(v.getValue())>Long.parseLong(compareValue))
                trigger();
        }
        else if (comparator.trim().equalsIgnoreCase("less"))
        {
            if(!checkIfNumberWithErrorToast(v.getValue()) || !checkIfNumberWithErrorToast(compareValue))
                return;

            if (Long.parseLong(v.getValue())<Long.parseLong(compareValue))
                trigger();
        }
		
	}


    public boolean checkIfNumberWithErrorToast(String text)
    {
        try
        {
            Long.parseLong(text);
            return true;
        }
        catch(NumberFormatException e)
        {
            lanterenXS.getInstance().showToast("Error, could not convert variable \""+variable+"\" with the value \""+v+"\" to a number",Toast.LENGTH_LONG);
            return false;
        }
    }


	@Override
	public void init() {
		
		v = Variables.getInstance().get(variable);
		
		// A missing variable is registered with "0", so a fresh Counter checked with equal against
		// the default "1" does not trigger.
		if (v==null)
            v = Variables.getInstance().put(variable, new Variable(variable, "0", "String", false));
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		
		if (state) {
			checkVariable();
		}
	}

}
