package com.lanteren.xs.triggeralgorithm.spec.annotation

/**
 * This Annotation is used to generate a MATLAB adapter class. The annotation can be attached to classes or annotations
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class GenerateMatlabAdapter()
