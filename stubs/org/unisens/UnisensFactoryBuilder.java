// Replacement for the Unisens library (org.unisens, not served by any registry): hands out the factory.
package org.unisens;

public class UnisensFactoryBuilder {
    public static UnisensFactory createFactory() {
        return new UnisensFactory();
    }
}
