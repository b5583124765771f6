package com.lanteren.xs.triggeralgorithm.spec.annotation

/**
 * This annotation is used to identify fields which can or must be defined when a study is started.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class StudyParameter()
