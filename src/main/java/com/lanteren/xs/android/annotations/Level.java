package com.lanteren.xs.android.annotations;

/**
 * Declared order runs DEVELOPER, ALPHA, BETA, RELEASE, so ordinal comparisons depend on it.
 */
public enum Level {
    DEVELOPER, ALPHA, BETA, RELEASE
}
