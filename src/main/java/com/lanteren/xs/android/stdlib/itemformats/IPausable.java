package com.lanteren.xs.android.stdlib.itemformats;

/**
 * Marks an item during which the form's timeout is paused (it runs a test or plays media).
 */
public interface IPausable {
}
