/*
 * Walks a list read-only while keeping the index on the element last returned, starting at -1
 * before the first next().
 */
package com.lanteren.xs.android.core.utils

// The cursor points at the current element instead of between two elements
class ExactListIterator<T>(private val list: List<T>): ListIterator<T> {

    private var i = -1

    override fun hasNext(): Boolean = i < list.lastIndex

    /**
     * After next() has returned element 1 (i = 1), previous() returns element 0, and it can never
     * step back to -1.
     */
    override fun hasPrevious(): Boolean = i > 0

    override fun next(): T {
        if (!hasNext())
            throw NoSuchElementException()
        return list[++i]
    }

    override fun nextIndex(): Int = i + 1

    override fun previous(): T {
        if (!hasPrevious())
            throw NoSuchElementException()

        return list[--i]
    }

    override fun previousIndex(): Int = i - 1

}
