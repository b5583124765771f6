/*
 * A one-method contract: callers invoke resize() and leave it to the item itself how to lay out
 * again.
 */
package com.lanteren.xs.android.stdlib.itemformats;

/**
 * An item that lays itself out again when the screen size changes.
 */
public interface IResizable {
    void resize();
}
