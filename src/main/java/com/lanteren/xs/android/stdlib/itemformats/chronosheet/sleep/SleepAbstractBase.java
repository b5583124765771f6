/*
 * Declares an empty abstract base type in the sleep package that holds no state or behavior.
 */
package com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep;

abstract public class SleepAbstractBase {

}
