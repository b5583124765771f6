/*
 * Reports whether the app is running under Espresso by checking once whether its class can be
 * loaded; the result is cached, and synchronization keeps that check to a single run.
 */
package com.lanteren.xs.android.core.utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestUtil {
    private static AtomicBoolean isRunningTest;

    public synchronized static boolean isRunningTest() {
        if (isRunningTest == null) {
            boolean hasEspresso;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                hasEspresso = true;
            } catch (ClassNotFoundException e) {
                hasEspresso = false;
            }
            isRunningTest = new AtomicBoolean(hasEspresso);
        }
        return isRunningTest.get();
    }
}
