/*
 * Declares an algorithm over buffered MET level and step values, synchronized by a
 * SimpleSynchronizer, and describes through annotations the participant values it takes as sensor
 * parameters.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.AgeFloat
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.smartgattlib.attributes.Height
import com.lanteren.smartgattlib.attributes.Weight
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.triggeralgorithm.impl.synchronizer.SimpleSynchronizer
import com.lanteren.xs.triggeralgorithm.spec.algorithm.AbstractAlgorithm
import com.lanteren.xs.triggeralgorithm.spec.algorithm.MutableValueInterface
import com.lanteren.xs.triggeralgorithm.spec.annotation.GenerateMatlabAdapter
import com.lanteren.xs.triggeralgorithm.spec.annotation.ParameterValueType
import com.lanteren.xs.triggeralgorithm.spec.annotation.SensorParameter
import com.lanteren.xs.triggeralgorithm.spec.annotation.SensorParameters
import com.lanteren.xs.triggeralgorithm.spec.model.IAlgorithmModel
import com.lanteren.xs.triggeralgorithm.spec.synchronizer.ISynchronizer

/**
 * Each SensorParameter ties a sensor characteristic class to a parameter name and description.
 * Age, weight and height are declared as DOUBLE, while sex and sensorLocation leave the type at
 * the annotation's default. The descriptions give weight in kilograms and height in metres.
 */
@GenerateMatlabAdapter
@SensorParameters(
    SensorParameter(
        characteristic = AgeFloat::class, name = "age",
        description = "Age of participant (e.g. 24.2)",
        type = ParameterValueType.DOUBLE
    ),
    SensorParameter(
        characteristic = Weight::class, name = "weight",
        description = "Weight of participant in kg (e.g. 80.5 kg)",
        type = ParameterValueType.DOUBLE
    ),
    SensorParameter(
        characteristic = Height::class, name = "height",
        description = "Height of participant in m (e.g. 1.82 m)",
        type = ParameterValueType.DOUBLE
    ),
    SensorParameter(
        characteristic = Gender::class, name = "sex",
        description = "Gender of participant"
    ),
    SensorParameter(
        characteristic = SensorLocation::class, name = "sensorLocation",
        description = "Sensor location of sensor"
    )
)
class MetLevelAlgorithm : AbstractAlgorithm {

    override val synchronizer: ISynchronizer

    /**
     * Builds the synchronizer from necessaryAttributes(), so the characteristics listed there are
     * the ones it is configured with, and adding one changes what it is given.
     */
    constructor(mutableValueInterface: MutableValueInterface) : super(mutableValueInterface) {
        synchronizer = SimpleSynchronizer(necessaryAttributes())
    }

    /**
     * Built by the inherited getUnmodifiableSet, so the order of the two characteristics has no
     * meaning.
     */
    override fun necessaryAttributes(): Set<BufferedCharacteristic<out AbstractAttribute, out AbstractData>> {
        return getUnmodifiableSet(
            LanterenCharacteristics.MET_LEVEL_BUFFERED,
            LanterenCharacteristics.STEPS_BUFFERED
        )
    }

    override fun putData(attribute: AbstractData) {
    }

    override fun calculate(algorithmModel: IAlgorithmModel) {
    }
}
