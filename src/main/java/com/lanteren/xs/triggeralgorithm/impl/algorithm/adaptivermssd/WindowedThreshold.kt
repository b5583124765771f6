/*
 * Pairs a threshold with an optional time window; a NaN threshold makes isValid false.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd

import org.joda.time.LocalDateTime

class WindowedThreshold(
        val threshold: Double,
        val startWindow: LocalDateTime?,
        val endWindow: LocalDateTime?) {
    val isValid = !threshold.isNaN()
}
