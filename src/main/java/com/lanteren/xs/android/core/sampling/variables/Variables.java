/*
 * Keeps the single shared set of named Variables in a HashMap, mirrors it to a database table
 * through an ORMLite Dao, and relays changes to observers. getInstance first loads every stored
 * row, then adds five built-in variables only where no stored one has the same name. put stores a
 * Variable, writes its row and subscribes to it. When that Variable later changes, update writes
 * the new value to the row and notifies map observers with a Pair of the old and new Variable, the
 * same shape sent for map puts.
 */
package com.lanteren.xs.android.core.sampling.variables;

import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.DBVariable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import timber.log.Timber;

/**
 * Helper Class for {@link Variable}, this class is missusing a {@link HashMap} mainly as key-value container,
 * the <i>Observable</i> functionality in this implementation of a {@link HashMap} is misused, so it is also
 * of the type {@link Observable}, <b>but</b> this container is sending a {@link Pair} for notification containing
 * the old and the new entry with the key for which the {@link Variable} is registered to this container.
 * <br/><br/>
 * This behavior is used to update the {@link #variableDao Database} and further the {@link Variable} is registered to
 * this container so it can be updated to the {@link #variableDao}
 */
public class Variables implements Observer {

    /**
     * Matches exactly API_KEY, or API_KEY_ followed by one digit from 1 to 9. For example,
     * API_KEY_3 matches, but API_KEY_0 and API_KEY_10 do not.
     */
    public static final String API_KEY_REGEX = "^API_KEY(?:_[123456789])?$";
    private Dao<DBVariable, java.lang.Integer> variableDao;
    private ObservableVariableMap variables;
    private static Variables instance;


    /**
     * Any name already in the map is skipped, so the first arrival wins. Rows from the database go
     * straight into the map without being written back, while other defaults go through put, which
     * also writes them to the database.
     */
    private void addDefaultVariable(String name, String defaultValue, String type, Boolean logging, Boolean loadFromDatabase) {
        Variable value = new Variable(name, defaultValue, type, logging);
        if (variables.containsKey(name)) return;
        if (loadFromDatabase) {
            variables.put(name.trim(), value);
            value.addObserver(this);
        } else {
            this.put(name, value);
        }
    }

    public static synchronized Variables getInstance() {
        if (instance == null) {
            instance = new Variables();
            // The map must exist before addDefaultVariable runs, since that method checks
            // containsKey on it.
            instance.variables = new ObservableVariableMap();

            try {
                instance.variableDao = lanterenXS.getInstance().getDbHelper().getVariableDao();
                for (DBVariable dbVariable : instance.variableDao.queryForAll()) {
                    instance.addDefaultVariable(dbVariable.name, dbVariable.value, dbVariable.type, true, true);
                }
            } catch (SQLException e) {
                // A failed query is logged and startup continues with only the defaults below.
                Timber.e(e);
            }
            // These are added after the stored rows, so a stored value with the same name takes
            // precedence over the default.
            instance.addDefaultVariable("SamplingDay", "1", "Integer", true, false);
            instance.addDefaultVariable("ResponseNumber", "0", "Integer", true, false);
            instance.addDefaultVariable("Trigger", "", "String", true, false);
            instance.addDefaultVariable("TriggerCounter", "0", "Integer", true, false);
            instance.addDefaultVariable("TriggerDateTime", "0", "Long", true, false);
        }
        return instance;
    }

    public synchronized void addObserver(Observer o) {
        variables.addObserver(o);
    }

    public void clear() {
        // Only the static reference is dropped: the next getInstance builds a fresh instance and
        // reloads from the database, while callers holding the old instance keep it.
        instance = null;
    }

    public synchronized void deleteObserver(Observer o) {
        variables.deleteObserver(o);
    }

    public Set<Map.Entry<String, Variable>> entrySet() {
        return variables.entrySet();
    }

    public Variable get(String name) {
        // The name is trimmed so that lookups match keys stored by put, which trims too.
        return variables.get(name.trim());
    }

    public Collection<Variable> getVariables() {
        return variables.values();
    }

    /**
     * Replaces any Variable under the trimmed key and notifies map observers with the old and new
     * value. It then creates or updates the database row from the Variable's own name, and
     * subscribes this object so later setValue calls reach update.
     */
    public Variable put(String name, Variable value) {
        variables.put(name.trim(), value);
        try {
            variableDao.createOrUpdate(new DBVariable(value.getName(), value.getValue(), value.getType()));
        } catch (SQLException e) {
            Timber.e(e);
        }
        value.addObserver(this);
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(java.util.Observable observable, Object data) {
        // Only Variables register this observer, and data is the previous value string that
        // Variable.setValue passes to notifyObservers.
        Variable valueWithChangedData = (Variable) observable;
        try {
            List<DBVariable> first = variableDao.queryForEq("name", valueWithChangedData.getName());
            // This expects a row with this name to exist already, created either by put or by the
            // startup load.
            DBVariable toModifieyValue = first.get(0);
            toModifieyValue.value = valueWithChangedData.getValue();
            variableDao.update(toModifieyValue);
            // The previous state is rebuilt as a throwaway Variable with a null type and logging,
            // so observers receive the same old/new Pair shape as for map puts.
            Variable old = new Variable(valueWithChangedData.getName(), (String) data, null, null);
            ObservableVariableMap.getObservable(variables).notifyObservers(new Pair<>(old, valueWithChangedData));

        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    /**
     * java.util.Observable only notifies after setChanged, which is protected; this subclass sets
     * and clears the flag itself, so every call notifies.
     */
    private static class Observable extends java.util.Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
            clearChanged();
        }
    }

    /**
     * A HashMap that carries its own Observable and notifies on each put, even when the same
     * Variable is put again. The first Pair element is null for a new key, and remove and clear
     * pass through to HashMap without notifying.
     */
    private static class ObservableVariableMap extends HashMap<String, Variable> {
        private Observable observable = new Observable();

        static Observable getObservable(ObservableVariableMap variables) {
            return variables.observable;
        }

        public synchronized void addObserver(Observer o) {
            observable.addObserver(o);
        }

        public synchronized int countObservers() {
            return observable.countObservers();
        }

        public synchronized void deleteObserver(Observer o) {
            observable.deleteObserver(o);
        }

        public synchronized void deleteObservers() {
            observable.deleteObservers();
        }

        public synchronized boolean hasChanged() {
            return observable.hasChanged();
        }

        @Override
        public Variable put(String key, Variable value) {
            Variable oldValue = super.put(key, value);
            observable.notifyObservers(new Pair<>(oldValue, value));
            return oldValue;
        }

    }

}
