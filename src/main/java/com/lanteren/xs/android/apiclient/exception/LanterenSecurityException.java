/*
 * Wraps a platform SecurityException so the api client's own type carries it as the cause.
 */
package com.lanteren.xs.android.apiclient.exception;

/**
 * Thrown when the api client may not bind the data service of a lanteren app.
 */
public class LanterenSecurityException extends SecurityException {
    public LanterenSecurityException(SecurityException cause) {
        super(cause);
    }
}
