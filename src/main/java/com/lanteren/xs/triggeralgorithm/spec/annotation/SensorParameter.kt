package com.lanteren.xs.triggeralgorithm.spec.annotation

import com.lanteren.smartgattlib.helper.AbstractReadWriteAttribute

/**
 * @param name Name of the Parameter which is displayed in a UI
 * @param type To identify boundaries of the parameter
 * @param characteristic Characteristic which is associated to the parameter
 * @param description Text which explains the parameter to participants
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SensorParameter(
		val name: String = "",
		val type: ParameterValueType = ParameterValueType.STRING,
		val characteristic: kotlin.reflect.KClass<out AbstractReadWriteAttribute>,
		val description: String = ""
)
