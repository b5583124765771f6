/*
 * Lazily creates and hands out one shared ObservableSortedMap of AlarmAction values keyed by
 * Integer; getInstance is synchronized, so concurrent first calls still create only one map.
 */
package com.lanteren.xs.android.core.sampling.alarm;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;

/**
 * Observable storage class for {@link com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction}
 */
public class Alarms {
    private static ObservableSortedMap<Integer, AlarmAction> instance;

    public static synchronized ObservableSortedMap<Integer, AlarmAction> getInstance() {
        if (instance == null) {
            instance = new ObservableSortedMap<>();
        }
        return instance;
    }

}
