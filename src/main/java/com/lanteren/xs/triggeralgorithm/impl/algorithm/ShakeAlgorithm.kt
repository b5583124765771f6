/*
 * Triggers when a minute of movement acceleration exceeds a threshold. putData passes each
 * attribute to a SimpleSynchronizer over the single buffered movement characteristic with a
 * 60-second span. Each returned model goes to calculate, which reports the condition state for
 * fresh samples only.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter
import com.lanteren.xs.triggeralgorithm.spec.annotation.StudyParameter
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

import java.util.concurrent.TimeUnit

import org.joda.time.Duration

@GenerateMatlabAdapter
class ShakeAlgorithm : AbstractAlgorithm {

    /**
     * A study parameter set to STANDARD_MOVEMENT_THRESHOLD (0.2) in the constructor; the
     * comparison is strictly greater, so exactly 0.2 does not trigger.
     */
    @StudyParameter
    private val movementThreshold: Double

    override val synchronizer: ISynchronizer

    constructor(mutableValueInterface: MutableValueInterface) : super(mutableValueInterface) {
        this.movementThreshold = STANDARD_MOVEMENT_THRESHOLD

        synchronizer = SimpleSynchronizer(necessaryAttributes())
    }

    override fun necessaryAttributes(): Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {
        return getUnmodifiableSet(
            LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED
        )
    }

    override fun putData(attribute: AbstractData) {
        val model = synchronizer.putAttributeAndSynchronize(attribute, Duration.standardSeconds(60))
        if (model != null) {
            calculate(model)
        }
    }

    public override fun calculate(algorithmModel: IAlgorithmModel) {
        // Uses only the first buffered value in the model.
        val movementAccelerationData =
            algorithmModel.getValuesForCharacteristic(LanterenCharacteristics.MOVEMENT_ACCELERATION_BUFFERED)[0] as MovementAccelerationData
        // Only data that arrived within two minutes of being sampled is evaluated
        if (movementAccelerationData.arivalTime - movementAccelerationData.sampleTime <= TimeUnit.SECONDS.toMillis(
                120
            )
        ) {
            // Reports every fresh sample, true or false: 0.25 gives true and 0.15 false, and the
            // reason text carries the raw value after mov:. A sample arriving 130 seconds after
            // sampling reaches no call at all.
            setConditionStateAndTrigger(
                "Shake", "mov:" + movementAccelerationData.movementAcceleration!!,
                movementAccelerationData.movementAcceleration!!.toDouble() > movementThreshold
            )
        }
    }

    companion object {
        private const val STANDARD_MOVEMENT_THRESHOLD = 0.2
    }
}
