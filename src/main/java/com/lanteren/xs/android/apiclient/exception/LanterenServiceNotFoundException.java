/*
 * An unchecked error with a fixed message, so callers do not need to declare it.
 */
package com.lanteren.xs.android.apiclient.exception;

/**
 * Thrown when no data service of a lanteren app could be bound.
 */
public class LanterenServiceNotFoundException extends RuntimeException {
    public LanterenServiceNotFoundException() {
        super("The lanteren data service could not be bound");
    }
}
