/*
 * Hosts one algorithm in place of a sensor flow node and records what it sends back. start creates
 * the algorithm with this object as its mutable-value store and writes the given name/value pairs
 * into its declared fields by reflection. It then calls init, registers this object for triggers
 * and condition states, and activates the algorithm. Tests set minute before each sample, so each
 * recorded trigger or state line starts with the minute it arose in. The mutableValues map is
 * shared with the algorithm, and tests read or seed it directly.
 */
package com.lanteren.xs.triggeralgorithm;

import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.ConditionReceiver;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface;
import com.lanteren.xs.triggeralgorithm.spec.algorithm.TriggerReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the sensor flow node (AbstractSensorTrigger and its subclasses) for an algorithm: a map as the
 * mutable values, the node's properties copied into the algorithm's fields by name, init(), the node
 * registered as receiver and the algorithm set active. It records what the algorithm sends back.
 */
public class AlgorithmFeed implements MutableValueInterface, TriggerReceiver, ConditionReceiver {
    /**
     * Fixed origin so every sample time is the same on every run; at(0) returns it.
     */
    public static final long T0 = 1_700_000_000_000L;

    public final Map<String, String> mutableValues = new HashMap<>();
    /** "minute name value" of every trigger. */
    public final List<String> triggers = new ArrayList<>();
    /** "minute name state" of every condition state. */
    public final List<String> states = new ArrayList<>();
    public String lastReason;
    public int minute;

    /** Sample time of minute m: samples come every 60 s. */
    public static long at(int m) {
        // at(3) gives T0 + 180 000 ms; the long literal makes the product a long, so large minute
        // counts cannot overflow int.
        return T0 + m * 60_000L;
    }

    public <T extends AbstractAlgorithm> T start(Class<T> type, Object... propertiesAndValues) throws Exception {
        T algorithm = AbstractAlgorithm.Companion.instantiateAlgorithm(type, this);
        // Arguments alternate field name and value, so an odd count fails on the missing value;
        // getDeclaredField finds only fields declared on type itself, not inherited ones.
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            Field field = type.getDeclaredField((String) propertiesAndValues[i]);
            field.setAccessible(true);
            field.set(algorithm, propertiesAndValues[i + 1]);
        }
        // init runs after every field is written, so it sees the configured values; the receivers
        // are registered only after init.
        algorithm.init();
        algorithm.registerTriggerReceiver(this);
        algorithm.registerConditionReceiver(this);
        algorithm.setIsActive(true);
        return algorithm;
    }

    @Override
    public String getMutableValue(String name) {
        return mutableValues.get(name);
    }

    @Override
    public void setMutableValue(String name, String value) {
        mutableValues.put(name, value);
    }

    @Override
    public void triggerMe(String triggerName, String value) {
        // A line reads like "4 Generic Trigger triggerd: greater 130.0", where the leading number
        // is whatever minute the test last set.
        triggers.add(minute + " " + triggerName + " " + value);
    }

    @Override
    public void setState(String conditionName, String conditionReason, boolean state) {
        states.add(minute + " " + conditionName + " " + state);
        // Only the latest reason is kept; each call overwrites the one before.
        lastReason = conditionReason;
    }
}
