// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.helper;

/**
 * A value of a GATT characteristic that turns itself into the bytes sent over the air.
 */
public abstract class AbstractAttribute {

    public abstract byte[] getBytes();
}
