/*
 * Holds one shared, lazily created map of SubjectTriggerButton values keyed by Integer, and offers
 * a list of its buttons sorted by ascending weight.
 */
package com.lanteren.xs.android.core.sampling.subjecttriggered;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Observable storage class for {@link SubjectTriggerButton}
 */
public class SubjectTriggers {
    private static ObservableSortedMap<Integer, SubjectTriggerButton> instance;

    public static List<SubjectTriggerButton> getAllButtonsSortedByWeight() {
        // The values are copied into a new list so they can be sorted; Collections.sort is stable,
        // so buttons with equal weight keep the map's iteration order.
        List<SubjectTriggerButton> butts = new ArrayList<>(SubjectTriggers.getInstance().values());
        Collections.sort(butts);
        return butts;
    }

    public static synchronized ObservableSortedMap<Integer, SubjectTriggerButton> getInstance() {
        if (instance == null) {
            instance = new ObservableSortedMap<>();
        }
        return instance;
    }
}
