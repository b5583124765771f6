// Replacement for the Unisens library (org.unisens, not served by any registry): unisens.xml can't be read.
package org.unisens;

public class UnisensParseException extends Exception {
    public UnisensParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
