// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.helper;

/**
 * An attribute the app writes to the sensor; it names the characteristic it is written to.
 */
public abstract class AbstractReadWriteAttribute extends AbstractAttribute {

    public abstract Characteristic<?> getCharacteristic();
}
