/*
 * Buffers incoming samples per characteristic in syncModel and assembles algorithm models that
 * cover a requested duration. putAttribute only stores a sample. synchronize selects a reference
 * sample from the buffer heads, with the largest period first and then the eldest. It tries each
 * buffered timestamp of that sample's characteristic in ascending order and builds a candidate
 * model from every buffer's samples at the expected timestamps. The first candidate that is
 * complete is returned, and its samples are removed from syncModel. When no candidate is complete
 * the result is null and the buffers are left unchanged.
 */
package com.lanteren.xs.triggeralgorithm.impl.synchronizer

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.impl.model.AlgorithmModel
import com.lanteren.xs.triggeralgorithm.impl.model.SynchronizerModel
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

import org.joda.time.Duration

class SimpleSynchronizer(private val necessaryCharacteristics: Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>)
    : ISynchronizer {

    val syncModel: SynchronizerModel = SynchronizerModel(necessaryCharacteristics)

    // Timestamps of all samples with the given period that fall into the duration starting at timestamp
    private fun getAllTimeStampsForPeriod(timestamp: Long, synchronizedDuration: Duration, periodLength: Int): List<Long> {
        // Sample count is whole seconds divided by the period, e.g. 60 s with period 2 gives 30
        // timestamps; a period longer than the duration gives the one at timestamp.
        var listLength = (synchronizedDuration.standardSeconds / periodLength).toInt().coerceAtLeast(1)
        // Step in milliseconds, e.g. 60000 / 30 = 2000.
        var increment = synchronizedDuration.millis / listLength
        // Samples are matched by exact key lookup, so a sample joins the model only at timestamp
        // plus a multiple of the step. For example, 60 s with period 7 gives 8 steps of 7500 ms.
        return (0..listLength - 1).toList().map { increment * it + timestamp }
    }

    private fun getModel(duration: Duration): IAlgorithmModel? {
        val eldestDataWithHighestPeriod = getEldestDataWithHighestPeriod()
        if (eldestDataWithHighestPeriod == null)
            return null
        // Every buffered timestamp of the reference characteristic is tried from oldest to newest,
        // and each builds a whole candidate model.
        val timeStamps = syncModel.getAll(eldestDataWithHighestPeriod.characteristic).keys.sorted()
        val timeStampsAndModel = timeStamps.map { Pair(it, getModelForDurationAndTimeStamp(duration, it)) }
        val model = timeStampsAndModel.firstOrNull({ it.second.modelIsComplete(duration) })


        if (model != null) {
            // The used samples are removed so that the next synchronize cannot put them into
            // another model; older values are then cleared up to the model's start timestamp.
            val allValues = necessaryCharacteristics.map({ model.second.getValuesForCharacteristic(it) }).flatten()
            allValues.forEach {
                syncModel.remove(it.characteristic, it.sampleTime)
            }
            syncModel.deleteAllOlderValues(model.first)
        }
        return model?.second
    }

    /**
     * A buffer adds data only if it holds a sample at exactly this timestamp, and that sample's
     * own period sets which later timestamps are looked up. A buffer without such a sample adds
     * nothing, which modelIsComplete then judges.
     */
    private fun getModelForDurationAndTimeStamp(duration: Duration, timestamp: Long): IAlgorithmModel {
        val model: IAlgorithmModel = AlgorithmModel(necessaryCharacteristics)
        syncModel.values.forEach {
            val firstData = it[timestamp]
            if(firstData != null) {
                val timeStamps = getAllTimeStampsForPeriod(timestamp, duration, firstData.periodlength)
                timeStamps
                        .map { timeStamp -> it[timeStamp] }
                        .filterNotNull()
                        .forEach { data -> model.addData(data) }
            }
        }
        return model
    }

    fun getEldestDataWithHighestPeriod(): AbstractData? {
        val firstValuesOfBuffers = syncModel.values
                .map { Pair(it, it.keys.sorted()) }
                .filter { it.second.isNotEmpty() }
                .map { hashMapListPair -> hashMapListPair.first[hashMapListPair.second.first()] }
                .filterNotNull()
        // If any buffer is empty the result is null, so synchronize returns null until every
        // characteristic has at least one sample.
        if (firstValuesOfBuffers.size < syncModel.values.size) {
            return null
        }
        val comparator = EldestWithHighestPeriodLengthComparator()
        val sortedSet = firstValuesOfBuffers.sortedWith(comparator)
        return sortedSet.first()
    }


    override fun putAttribute(abstractData: AbstractData) {
        syncModel.addAttribute(abstractData)
    }

    override fun synchronize(duration: Duration): IAlgorithmModel? {
        return getModel(duration)
    }
}
