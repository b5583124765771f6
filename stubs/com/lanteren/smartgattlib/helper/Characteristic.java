// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.helper;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * A GATT characteristic: its UUID, a name and the attribute class that reads its bytes.
 * Two characteristics are equal when their UUIDs are.
 */
public class Characteristic<A extends AbstractAttribute> {
    private final UUID uuid;
    private final String name;
    private final Class<A> attributeClass;

    public Characteristic(String uuid, String name, Class<A> attributeClass) {
        this.uuid = UUID.fromString(uuid);
        this.name = name;
        this.attributeClass = attributeClass;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the bytes through the attribute class's constructor that takes a byte array.
     */
    public A createAttribute(byte[] bytes) {
        try {
            return attributeClass.getConstructor(byte[].class).newInstance(bytes);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Can't read " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(attributeClass.getName() + " has no byte[] constructor", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Characteristic && uuid.equals(((Characteristic<?>) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
