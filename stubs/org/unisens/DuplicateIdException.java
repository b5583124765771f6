// Replacement for the Unisens library (org.unisens, not served by any registry): an entry id is taken.
package org.unisens;

public class DuplicateIdException extends Exception {
    public DuplicateIdException(String message) {
        super(message);
    }
}
