/*
 * Keeps time-stamped entries in a DynamicRingBuffer built from the window duration; addNewEntry
 * fills it, clear empties it and isSatisfied checks the non-null share.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.audiosens

import com.lanteren.xs.android.stdlib.sampling.actions.audioclassifier.DynamicRingBuffer

import kotlin.time.Duration

class WindowCalculator(windowSize: Duration) {
    private val window = DynamicRingBuffer<Any?>(windowSize)

    fun addNewEntry(timeStampSamplesInMs: Long, data: Any?) {
        window.put(timeStampSamplesInMs, data)
    }

    override fun toString(): String {
        return "WindowCalculator(window=$window)"
    }


    fun clear() {
        window.clear()
    }

    /**
     * False until the window is filled; then, for example, 8 non-null out of 10 values gives 80
     * percent, which meets a target of 80 but not 81.
     */
    fun isSatisfied(targetRatioInPercent: Int): Boolean {
        if (window.isWindowFilled()) {
            with(window.values.filterNotNull()) {
                if (size.toFloat() / window.values.size * 100 >= targetRatioInPercent) {
                    return true
                }
            }
        }
        return false
    }
}
