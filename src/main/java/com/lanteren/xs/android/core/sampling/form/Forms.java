/*
 * Lazily creates and hands out one shared ObservableSortedMap of FormAction values keyed by
 * Integer; getInstance is synchronized, so concurrent first calls still create only one map.
 */
package com.lanteren.xs.android.core.sampling.form;

import com.lanteren.xs.android.core.utils.ObservableSortedMap;
import com.lanteren.xs.android.stdlib.sampling.actions.FormAction;

/**
 * Observable storage class for {@link com.lanteren.xs.android.stdlib.sampling.actions.FormAction}
 */
public class Forms {
    private static ObservableSortedMap<Integer, FormAction> instance;

    public static synchronized ObservableSortedMap<Integer, FormAction> getInstance() {
        if (instance == null) {
            instance = new ObservableSortedMap<>();
        }
        return instance;
    }

}
