package com.lanteren.xs.triggeralgorithm.spec.annotation

/**
 * This annotation is used to identify fields which can or must be defined when participants are added to a study.
 * @param name Name of the Parameter which is displayed in a UI
 * @param type To identify boundaries of the parameter
 * @param defaultValue The default value of the field
 * @param description Text which explains the parameter to participants
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParticipantDefinedParameter(
		val name: String = "",
		val type: ParameterValueType = ParameterValueType.STRING,
		val defaultValue: String = "",
		val description: String = ""
)
