/*
 * Lets callers replace an if-and-throw with one call that fails with an IllegalStateException.
 */
package com.lanteren.xs.android.apiclient.exception;

/**
 * Throws the api client's errors in one place.
 */
public class ExceptionFactory {

    /**
     * Throws an {@link IllegalStateException} with the message when the condition does not hold.
     */
    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
