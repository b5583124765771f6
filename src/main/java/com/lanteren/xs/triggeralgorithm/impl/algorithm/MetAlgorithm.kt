/*
 * Declares an algorithm over buffered MET and step values, synchronized by a SimpleSynchronizer,
 * and holds default participant values for age, height, weight, sensor location and sex.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

@GenerateMatlabAdapter
class MetAlgorithm : AbstractAlgorithm {

    override val synchronizer: ISynchronizer

    /**
     * Assigns the synchronizer from necessaryAttributes(), which returns a fixed set and so does
     * not depend on any state of this instance.
     */
    constructor(mutableValueInterface: MutableValueInterface) : super(mutableValueInterface) {
        synchronizer = SimpleSynchronizer(necessaryAttributes())
    }

    override fun necessaryAttributes(): Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {
        return getUnmodifiableSet(
            LanterenCharacteristics.MET_BUFFERED,
            LanterenCharacteristics.STEPS_BUFFERED
        )
    }

    override fun putData(attribute: AbstractData) {
    }

    override fun calculate(algorithmModel: IAlgorithmModel) {
    }

    /**
     * All defaults are strings, so a user must parse age, height and weight as numbers; sex and
     * sensor location are text as well.
     */
    companion object {
        const val DEFAULT_AGE: String = "43"

        const val DEFAULT_HEIGHT: String = "172"

        const val DEFAULT_WEIGHT: String = "76.35"

        const val DEFAULT_SENSOR_LOCATION: String = "1"

        const val DEFAULT_SEX: String = "female"
    }
}
