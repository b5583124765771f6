/*
 * Keeps a TreeMap keyed by Long that trims itself to a window whose length in entries is learned
 * from its first two keys. After that, each put evicts the smallest key once the count passes that
 * length.
 */
package com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier

import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.round
import kotlin.time.Duration
import kotlin.time.DurationUnit

internal class DynamicRingBuffer<T>(
        private val windowSizeDuration: Duration
): TreeMap<Long, T>() {
    /**
     * Int.MIN_VALUE means the length is not yet computed, so isWindowFilled stays false until
     * then.
     */
    private var windowSize = Int.MIN_VALUE

    private fun calculateWindowSize() {
        val first = keys.first()
        val last = keys.last()

        // The window in milliseconds is divided by the gap between the first two keys: a 5-second
        // window with keys 0 and 960 gives round(5000 / 960) = 5 entries.
        val singleBlockSize = abs(last - first).toFloat()
        windowSize = round(windowSizeDuration.toDouble(DurationUnit.MILLISECONDS)
                                   .toFloat() / singleBlockSize)
                .toInt()
    }

    fun isWindowFilled(): Boolean {
        return windowSize != Int.MIN_VALUE && values.size >= windowSize
    }

    override val keys: MutableSet<Long>
        get() = super.keys

    override val values: MutableCollection<T>
        get() = super.values

    override val size: Int
        get() = super.size

    override val entries: MutableSet<MutableMap.MutableEntry<Long, T>>
        get() = super.entries

    override fun put(key: Long, value: T): T? {
        val oldValue = super.put(key, value)

        // This check runs before the length is computed below, so the put that computes it never
        // evicts.
        if (windowSize != Int.MIN_VALUE && values.size > windowSize) {
            remove(firstKey())
        }

        if (windowSize == Int.MIN_VALUE && values.size == 2) {
            calculateWindowSize()
        }

        return oldValue
    }
}
