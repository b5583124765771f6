package com.lanteren.xs.triggeralgorithm.spec.annotation

/**
 * The same as [SensorParameter], but as annotation, which allows multiple entries for SensorParameter.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SensorParameters(
		vararg val value: SensorParameter
)
