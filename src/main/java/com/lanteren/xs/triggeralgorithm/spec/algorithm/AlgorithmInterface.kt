package com.lanteren.xs.triggeralgorithm.spec.algorithm

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

/**
 * Contract between an algorithm and the trigger library. Data comes in through putData, results go
 * out through calculate to the registered receivers.
 */
interface AlgorithmInterface {

    /**
     * Gives the Algorithm an Model with data in it and tells it to calculate the trigger.
     * After that calculation the Algorithm will modify the condition and trigger the event if necessary
     *
     * @param algorithmModel The model with data
     */
    fun calculate(algorithmModel: IAlgorithmModel)

    /**
     * Returns an instance of a synchronizer.
     */
    val synchronizer: ISynchronizer

    /**
     * Returns the necessary BufferedCharacteristic to trigger events
     */
    fun necessaryAttributes(): Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>>

    /**
     * Gives the Algorithm data samples.
     */
    fun putData(attribute: AbstractData)

    /**
     * Allows the Algorithm to set a condition.
     *
     * @return success
     */
    fun registerConditionReceiver(conditionReceiver: ConditionReceiver): Boolean

    /**
     * Allows the Algorithm to trigger an event.
     *
     * @return success
     */
    fun registerTriggerReceiver(triggerReceiver: TriggerReceiver): Boolean

    /**
     * Unregisters the passed condition receiver from the algorithm.
     *
     * @return success
     */
    fun unregisterConditionReceiver(conditionReceiver: ConditionReceiver): Boolean

    /**
     * Unregisters the passed trigger receiver from the algorithm.
     *
     * @return success
     */
    fun unregisterTriggerReceiver(triggerReceiver: TriggerReceiver): Boolean

}
