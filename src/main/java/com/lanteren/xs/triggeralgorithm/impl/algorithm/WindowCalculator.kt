/*
 * Reduces the values of a time-keyed window to one number by the chosen calculation type; the keys
 * play no part.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm

import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm.CalculationType
import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm.WindowLinkedMap

internal object WindowCalculator {
    fun calculateValueFromWindow(
        window: WindowLinkedMap<Long, Double>,
        calculationType: CalculationType
    ): Double? {
        return when (calculationType) {
            CalculationType.SUM -> window.values.sum()
            CalculationType.MEAN -> window.values.average()
            CalculationType.MIN -> window.values.min()
            CalculationType.MAX -> window.values.max()
            // Size 5 gives center 2 and takes one value, index 2, while size 4 gives center 1 and
            // averages indices 1 and 2. An empty window yields NaN here, as with MEAN, while SUM
            // gives 0.0.
            CalculationType.MEDIAN -> {
                val sortedSensorDataList: List<Double> = window.values
                    .sorted()
                val size = sortedSensorDataList.size
                val modulo = size % 2
                val center = (size - 1) / 2
                // Odd sizes average the single middle value, even sizes the two middle values
                sortedSensorDataList.drop(center).take(2 - modulo).average()
            }
        }
    }
}
