/*
 * When its source turns active, the action changes the named variable: "set" stores the value text
 * as given, while "increment" and "decrement" add or subtract the value either as a whole number
 * or, if the variable holds a "yyyy-MM-dd HH:mm" date, as an HH:mm span or a count of seconds. The
 * action then triggers. init must run first, because it looks up or creates the variable and
 * builds the two date formats the handlers use. Operation names are matched after trimming and
 * ignoring case, and any other name changes nothing but still triggers.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.widget.Toast;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variable;
import com.lanteren.xs.android.core.sampling.variables.Variables;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * this action changes a mutable value
 * <p>
 * <p>E.g. Source -> ChangeVariable(DecreaseChocolate)</p>
 */
@FlowNodeAnnotation(name = "Change Mutable Value", visibility = Level.ALPHA, description =
        "This action can change a mutable value.", category = "Advanced", weight = "2007")
public class ChangeVariableAction extends Action {

    @FlowNodePropertyAnnotation(name = "Mutable Value", visibility = Level.ALPHA, defaultValue =
            "Counter", description = "Name of the mutable value", validation = "required:true, " +
            "pattern: \"label\"")
    public String variable = "Counter";

    @FlowNodePropertyAnnotation(name = "Operation", visibility = Level.ALPHA, defaultValue =
            "increment", description = "Operation to perform (set, increment, decrement)",
            validation = "required:true, oneOf: [\"set\", \"increment\", \"decrement\"]")
    public String operation = "increment";

    @FlowNodePropertyAnnotation(name = "Value", visibility = Level.ALPHA, defaultValue = "1",
            description = "Value of the operation " +
                    "(If operation='set' the mutable value is changed to this value. If " +
                    "operation='increment/decrement' the variable is changed by this amount).",
            validation = "required:true")

    public String value = "1";

    private Variable mutableVariable = null;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat hmDateFormat;

    /**
     * Trailing text after a valid date still passes, since DateFormat.parse(String) need not use
     * the whole string.
     */
    private boolean checkIfDate(String theValue) {
        boolean isOk = true;
        try {
            dateFormat.parse(theValue);
        } catch (ParseException e) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * Only whole numbers within long range pass, so "1.5", " 3" or a null value count as not
     * numeric.
     */
    private boolean checkIfNumber(String theValue) {
        boolean isOk = true;
        try {
            Long.parseLong(theValue);

        } catch (NumberFormatException e) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * Worked example: with a stored time of 10:00, the value "01:30" moves it to 11:30 when
     * incrementing and to 08:30 when decrementing. The value "90" is not HH:mm, so 90 seconds are
     * added instead.
     */
    private void incrementOrDecrementDate(boolean incrementOrDecrement) {
        try {
            int sign = incrementOrDecrement ? 1 : -1;
            Date mmDate = dateFormat.parse(mutableVariable.getValue());
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(mmDate);
            try {
                Calendar hmDate = Calendar.getInstance();
                hmDate.setTime(hmDateFormat.parse(value));
                // Hours are read as HOUR_OF_DAY, so a value of "13:05" shifts the date by 13 hours
                // and 5 minutes.
                cDate.add(Calendar.MINUTE, hmDate.get(Calendar.MINUTE) * sign);
                cDate.add(Calendar.HOUR, hmDate.get(Calendar.HOUR_OF_DAY) * sign);
            } catch (ParseException e) {
                // value is not in HH:mm form, so it is taken as a number of seconds
                cDate.add(Calendar.SECOND, sign * Integer.parseInt(value));
            }
            // The stored text keeps only minutes, so added seconds count only as whole minutes:
            // 10:00 plus 90 seconds is stored as 10:01.
            mutableVariable.setValue(dateFormat.format(cDate.getTime()));
        } catch (ParseException | NumberFormatException e) {
            // checkIfDate rules out a ParseException; a value that is neither HH:mm nor a whole
            // number leaves the date as it was.
        }
    }


    @Override
    public void init() {
        // Variables share one registry, so several actions naming the same variable change the
        // same value.
        mutableVariable = Variables.getInstance().get(variable);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        hmDateFormat = new SimpleDateFormat("HH:mm", Locale.US);


        // A missing variable is created here with "0", so the handlers below always have a
        // variable to read.
        if (mutableVariable == null) {
            mutableVariable = Variables.getInstance().put(
                    variable, new Variable(variable, "0", "String", false)
            );
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean active) {
        if (active) {
            if (operation.trim().equalsIgnoreCase("set")) {
                //set
                mutableVariable.setValue(value);
            } else if (operation.trim().equalsIgnoreCase("increment")) {
                // Numbers are tried before dates, so a numeric value is never treated as a date.
                // A value that is no whole number can't change a number: the toast below tells so.
                if (checkIfNumber(mutableVariable.getValue()) && checkIfNumber(value)) {
                    // Worked example: a stored "7" with a value of "3" becomes "10" on increment
                    // and "4" on decrement. Long addition and subtraction wrap around silently on
                    // overflow.
                    long checkedValue = Long.parseLong(mutableVariable.getValue()) + Long
                            .parseLong(value);
                    mutableVariable.setValue(String.valueOf(checkedValue));
                } else if (checkIfDate(mutableVariable.getValue())) {
                    incrementOrDecrementDate(true);
                } else {
                    // The message is filled with the variable name and the string form of the
                    // Variable object.
                    lanterenXS.getInstance().showToast(String.format(
                            this.getContext().getString(R.string.change_variable_convert_error),
                            variable, mutableVariable), Toast.LENGTH_LONG
                    );
                }
            } else if (operation.trim().equalsIgnoreCase("decrement")) {
                if (checkIfNumber(mutableVariable.getValue()) && checkIfNumber(value)) {
                    long checkedValue = Long.parseLong(mutableVariable.getValue()) - Long
                            .parseLong(value);
                    mutableVariable.setValue(String.valueOf(checkedValue));
                } else if (checkIfDate(mutableVariable.getValue())) {
                    incrementOrDecrementDate(false);
                } else {
                    lanterenXS.getInstance().showToast(String.format(
                            this.getContext().getString(R.string.change_variable_convert_error),
                            variable, mutableVariable), Toast.LENGTH_LONG
                    );
                }
            }
            // Triggering happens on every activation, even after a failed conversion or an unknown
            // operation.
            trigger();
        }
    }

}
