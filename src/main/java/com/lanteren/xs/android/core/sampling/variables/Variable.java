package com.lanteren.xs.android.core.sampling.variables;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;

import java.util.Date;
import java.util.Observable;

import timber.log.Timber;

/**
 * Implementation holding key-value data, the data is held al String, but interpreted by {@link Variables} depending on the
 * given type of the Variable
 */
public class Variable extends Observable {
    private String name;
    private String value;
    private String type;
    private Boolean logging = false;
    private UnisensValuesEntry log = null;
    private Integer intState = 0;

    /**
     * A date is stored as a string of epoch milliseconds.
     */
    public Variable(String name, Date dateValue, String type, Boolean logging) {
        this(name, String.valueOf(dateValue.getTime()), type, logging);
    }

    public Variable(String name, String value, String type, Boolean logging) {
        this.value = value;
        this.type = type;
        this.name = name;
        this.logging = logging;
    }

    public static Variable getOrCreateVariable(String name, String type, String defaultValue) {
        Variables variables = Variables.getInstance();
        return getOrCreateVariable(variables, name, type, defaultValue);
    }

    /**
     * The value must parse as a long, or a NumberFormatException is thrown.
     */
    public void decrement(Integer amount) {
        setValue(String.valueOf(Long.parseLong(getValue()) - amount));
    }

    public Date getDateValue() {
        long time = Long.parseLong(this.value);
        return new Date(time);
    }

    /**
     * Returns the value as Long
     */
    public Long getLongValue() {
        return Long.parseLong(this.value);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the value as String, it should be interpreted as double, long, or Date if the Type
     * of this Variable is "Double", "Long", or "Date" respectively
     *
     * @return the value of this variable
     */
    public String getValue() {
        return value;
    }

    public void increment(Integer amount) {
        setValue(String.valueOf(Long.parseLong(getValue()) + amount));
    }

    /**
     * Change detection is case-sensitive, so going from "True" to "true" is stored and notified.
     * Exceptions thrown by observers are logged, not rethrown.
     */
    public void setValue(String o) {
        String previousState = null;
        if (!this.value.equals(o)) {
            previousState = this.value;
            this.value = o;
            setChanged();
            try {
                notifyObservers(previousState);
            } catch (Exception e) {
                Timber.e(e);
            }

        }
        // Logging runs on every call, even when the value did not change. The first call appends
        // the current value twice: once when the log is created and once after.
        if (logging && type.equals("Integer") && lanterenXS.getInstance().config.UnisensLogging) {
            if (log == null) {
                log = UnisensLogger.getValueLog("Variable_" + name, new String[]{name}, UnisensDataType.INT32, 1);
                intState = Integer.valueOf(value);
                UnisensLogger.appendValue(log, intState);
            }
            intState = Integer.valueOf(value);
            UnisensLogger.appendValue(log, intState);
        }

    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * A newly created Variable has logging off. It goes through put, so it is persisted and
     * observed.
     */
    public static Variable getOrCreateVariable(Variables variables, String name, String type, String defaultValue) {
        Variable v = variables.get(name);
        if (v == null) {
            v = variables.put(name, new Variable(name, defaultValue, type, false));
        }
        return v;
    }

}
