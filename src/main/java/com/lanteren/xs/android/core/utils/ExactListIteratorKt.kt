/*
 * Extension that wraps any List in an ExactListIterator.
 */
@file:JvmName("ExactListIteratorKt")

package com.lanteren.xs.android.core.utils

fun <T> List<T>.exactListIterator(): ExactListIterator<T> = ExactListIterator(this)
