/*
 * Gives trigger algorithms a shared base that keeps sets of trigger and condition receivers and
 * passes each trigger or condition change to every registered receiver. Subclasses report results
 * through the protected condition and trigger helpers. They can also query an active flag and a
 * freshness check that compares the sample-to-arrival delay across calls. The companion object
 * builds subclasses by reflection from their class.
 */
package com.lanteren.xs.triggeralgorithm.spec.algorithm

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import java.lang.reflect.InvocationTargetException
import java.util.Collections

abstract class AbstractAlgorithm(mutableValueInterface: MutableValueInterface) : AlgorithmInterface {
    /**
     * Hash sets ignore duplicate receivers, so registering the same receiver twice returns false
     * and it is notified once.
     */
    private val triggerReceiverSet = HashSet<TriggerReceiver>()
    private val conditionReceiverSet = HashSet<ConditionReceiver>()
    protected var mutableValueInterface: MutableValueInterface = mutableValueInterface
    private var isActive = false
    /**
     * Long.MIN_VALUE marks that no delay has been recorded yet, so the first freshness check
     * always returns false.
     */
    private var lastDelta = Long.MIN_VALUE

    /////////////
    ////      Methods for initialisation
    /////////////
    protected fun getUnmodifiableSet(vararg characteristics: BufferedCharacteristic<out AbstractAttribute,
            out AbstractData>):
            Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> = Collections
            .unmodifiableSet(
                    HashSet(listOf(*characteristics)))

    open fun init() {

    }

    /////////////
    ////      Methods to manage the algorithm
    /////////////

    protected fun isActive() = isActive

    /**
     * Checks if the data is fresh enough to be reliable: the delay between sample time and arrival time
     * must be close to the delay seen on the previous call.
     */
    protected fun isDataFresh(algorithmModel: IAlgorithmModel, characteristic: BufferedCharacteristic<*, out AbstractData>):
            Boolean {
        // Uses only the first value for the characteristic, so the model must hold at least one
        // value for it.
        val delta = algorithmModel.getValuesForCharacteristic(characteristic)[0].arivalTime - algorithmModel
                .getValuesForCharacteristic(characteristic)[0].sampleTime
        val previousDelta = lastDelta
        // For example, a previous delay of 1000 and a new delay of 25000 differ by 24000, which is
        // below 30000, so the data counts as fresh. In both branches the new delay is stored for
        // the next call.
        if (previousDelta == Long.MIN_VALUE || Math.abs(previousDelta - delta) >= 30000) {
            lastDelta = delta
            return false
        } else {
            lastDelta = delta
            return true
        }
    }

    /////////////
    ////      Methods to establish communication with the triggerLib
    /////////////

    override fun registerConditionReceiver(conditionReceiver: ConditionReceiver): Boolean =
            conditionReceiverSet.add(conditionReceiver)

    override fun registerTriggerReceiver(triggerReceiver: TriggerReceiver): Boolean =
            triggerReceiverSet.add(triggerReceiver)

    protected fun setActive(isActive: Boolean) {
        this.isActive = isActive
    }

    protected fun setConditionState(triggerName: String, triggerReason: String, state: Boolean) {
        conditionReceiverSet.forEach { it.setState(triggerName, triggerReason, state) }
    }

    /**
     * A true state fires the trigger before receivers get the condition; a false state only
     * updates the condition.
     */
    protected fun setConditionStateAndTrigger(triggerName: String, triggerReason: String, state: Boolean) {
        if (state) {
            trigger(triggerName, triggerReason)
        }
        setConditionState(triggerName, triggerReason, state)
    }

    fun setIsActive(isActive: Boolean) {
        this.isActive = isActive
    }

    protected fun trigger(triggerName: String, triggerReason: String) {
        triggerReceiverSet.forEach { it.triggerMe(triggerName, triggerReason) }
    }

    override fun unregisterConditionReceiver(conditionReceiver: ConditionReceiver): Boolean =
            conditionReceiverSet.remove(conditionReceiver)

    override fun unregisterTriggerReceiver(triggerReceiver: TriggerReceiver): Boolean =
            triggerReceiverSet.remove(triggerReceiver)

    companion object {
        @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class,
                InvocationTargetException::class)
        // The class needs a public constructor taking only a MutableValueInterface, otherwise
        // getConstructor throws NoSuchMethodException.
        fun <T : AbstractAlgorithm> instantiateAlgorithm(classTo: Class<T>, mutableValueInterface:
        MutableValueInterface): T =
                classTo.getConstructor(MutableValueInterface::class.java).newInstance(mutableValueInterface)
    }
}
