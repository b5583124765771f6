/*
 * Declares a sensor-based trigger node that takes its behavior from AbstractSensorTriggerTrigger,
 * parameterised with SimpleRmssdAlgorithm. The class adds no logic of its own. It only exposes
 * three tuning values as node properties, each with a default, a validation rule and DEVELOPER
 * visibility.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.simplermssd.SimpleRmssdAlgorithm;

@FlowNodeAnnotation(name = "Simple Rmssd", weight = "2010", category = "Sensors",
        visibility = Level.DEVELOPER, androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", "com.lanteren.xs.android.permission.LANTEREN_SENSOR"},
        description = "Triggers when rmssd value is below a specific threshold.")
public class SimpleRmssdAlgorithmTrigger extends AbstractSensorTriggerTrigger<SimpleRmssdAlgorithm> {

    // Public so it can be set as a node property. The field initialiser repeats the annotation
    // default of 10 minutes, so an instance has this value even if no configuration is applied.
    @FlowNodePropertyAnnotation(name = "Settle After Active Duration", defaultValue = "10", visibility = Level.DEVELOPER, description = "Settling duration after active period in [min]", validation = "required:true, digits:true")
    public Integer settleAfterActiveDuration = 10;

    @FlowNodePropertyAnnotation(name = "Minimum Duration in Low Rmssd", defaultValue = "5", visibility = Level.DEVELOPER, description = "Minimum duration of low RMSSD state for triggering in [min]", validation = "required:true, digits:true")
    public Integer minimumLowRmssdDuration = 5;

    // Declared as Double, and its validation asks for a decimal number. The initial 0.7 matches
    // the annotation default.
    @FlowNodePropertyAnnotation(name = "Rmssd Ratio", defaultValue = "0.7", visibility = Level.DEVELOPER, description = "Ratio between low and baseline RMSSD", validation = "required:true, decimal:true")
    public Double rmssdRatio = 0.7;
}
