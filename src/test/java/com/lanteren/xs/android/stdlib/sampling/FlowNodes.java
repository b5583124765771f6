/*
 * Builds flow nodes outside a flow and observes them, for all the sampling tests here. create()
 * comes first. states() attaches a listener before the node is activated, and alarm() finds an
 * intent the node scheduled with AlarmManager. Every test class calls clearVariables() after each
 * test.
 */
package com.lanteren.xs.android.stdlib.sampling;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variables;
import com.lanteren.xs.android.core.utils.ObjectCreator;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/** Makes flow nodes as FlowManager does (class name, properties by field name, context and database, init). */
final class FlowNodes {
    private FlowNodes() {
    }

    /**
     * Properties come as name, value pairs, e.g. ("lowLevel", "20"). An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    static <T extends FlowNode> T create(Class<T> type, int id, String... properties) {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> props = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            props.put(properties[i], properties[i + 1]);
        }
        T node = ObjectCreator.Create(app, type.getName(), props);
        // The ID set here is the "destination" the node's own service intents and alarms carry in
        // the tests.
        node.setID(id);
        node.setContext(app);
        node.dbHelper = lanterenXS.getInstance().getDbHelper();
        try {
            node.init();
        } catch (Exception e) {
            // A failing init() becomes an AssertionError, so tests need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
        return node;
    }

    /** The variables outlive the test's application (Robolectric ends the app itself): cleared for the next test. */
    static void clearVariables() {
        Variables.getInstance().clear();
    }

    /** The states a node passes to its sinks. */
    static List<Boolean> states(FlowNode node) {
        List<Boolean> states = new ArrayList<>();
        // Only the state is kept; caller and info are dropped.
        node.setOnStateChangedListener((caller, state, info) -> states.add(state));
        return states;
    }

    /** The intent of the scheduled alarm it names (what Android hands on when the alarm goes off). */
    static Intent alarm(Predicate<Intent> which) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Alarms are searched in the shadow's order and the first match wins; when none matches,
        // the test fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (which.test(intent)) {
                return intent;
            }
        }
        throw new AssertionError("no such alarm");
    }
}
