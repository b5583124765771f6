/*
 * Ranks buffered samples so SimpleSynchronizer can sort the head samples and take the first as its
 * reference; equal period and equal time compare as 0.
 */
package com.lanteren.xs.triggeralgorithm.impl.synchronizer

import com.lanteren.movisensgattlib.helper.AbstractData

// Orders by descending period length, then by ascending sample time
class EldestWithHighestPeriodLengthComparator : Comparator<AbstractData> {
    override fun compare(abstractData1: AbstractData, abstractData2: AbstractData): Int {
        // Example: periods 2 and 4 give 1, so the period-4 sample sorts first; with equal periods,
        // times 100 and 50 also give 1.
        if (abstractData1.periodlength < abstractData2.periodlength || abstractData1.periodlength == abstractData2.periodlength && abstractData1.sampleTime > abstractData2.sampleTime)
            return 1

        if (abstractData1.periodlength > abstractData2.periodlength || abstractData1.periodlength == abstractData2.periodlength && abstractData1.sampleTime < abstractData2.sampleTime)
            return -1

        return 0
    }
}
