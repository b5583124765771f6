package com.lanteren.xs.android.core.utils;

import androidx.test.espresso.Espresso;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestUtil {
    private static AtomicBoolean isRunningTest;

    /**
     * Result is computed once and cached for the process.
     */
    public synchronized static boolean isRunningTest() {
        if (isRunningTest == null) {
            boolean hasEspresso;
            try {
                // makes ClassNotFoundException catchable below
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                int espressoMarker = Espresso.e;
                hasEspresso = true;
            } catch (ClassNotFoundException e) {
                hasEspresso = false;
            }
            isRunningTest = new AtomicBoolean(hasEspresso);
        }
        return isRunningTest.get();
    }
}
