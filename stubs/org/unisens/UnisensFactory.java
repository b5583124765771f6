// Replacement for the Unisens library (org.unisens, not served by any registry): opens the dataset in a
// folder, reading its unisens.xml when there is one, or starts a new one there.
package org.unisens;

public class UnisensFactory {
    public Unisens createUnisens(String path) throws UnisensParseException {
        return new Unisens(path);
    }
}
