/*
 * Declares an empty abstract type that has no members and no behavior.
 */
package com.lanteren.xs.android.core.sampling.variables;

public abstract class VariableLogger {
}
