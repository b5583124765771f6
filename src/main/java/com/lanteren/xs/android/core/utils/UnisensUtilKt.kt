/*
 * Read the last record of a Unisens ValuesEntry, calling resetPos before and after. The integer
 * variant takes the first element of that record's IntArray, and any exception yields null.
 */
@file:JvmName("UnisensUtilKt")

package com.lanteren.xs.android.core.utils

import org.unisens.Value
import org.unisens.ValuesEntry

fun ValuesEntry.readLast(): Value? = try {
    resetPos()
    val values = read(Math.max(count - 1, 0), 1)
    values.lastOrNull().also { resetPos() }
} catch (e: Exception) {
    resetPos()
    null
}

fun ValuesEntry.readLastInteger(): Int? = try {
    resetPos()
    val values = read(Math.max(count - 1, 0), 1)
    values.map { (it.data as IntArray)[0] }.lastOrNull().also { resetPos() }
} catch (e: Exception) {
    resetPos()
    null
}
