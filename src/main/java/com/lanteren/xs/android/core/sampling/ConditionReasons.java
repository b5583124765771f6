package com.lanteren.xs.android.core.sampling;

/**
 * Provides the reason text of a condition; currently always empty.
 */
public abstract class ConditionReasons {

    /**
     * The condition argument is not read; the result is always empty.
     */
    public static String reasonOf(ICondition condition) {
        return "";
    }
}
