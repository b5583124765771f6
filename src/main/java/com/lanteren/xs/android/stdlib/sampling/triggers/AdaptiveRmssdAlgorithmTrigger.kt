/*
 * Declares a developer-visible sensor trigger node tied to AdaptiveRmssdAlgorithm through the
 * generic parameter of AbstractSensorTriggerTrigger. It declares no methods, so all behaviour
 * comes from that base class while this class only carries configuration. Every property has a
 * FlowNodePropertyAnnotation whose defaultValue string repeats the Kotlin initializer and whose
 * validation string marks it required with digit, decimal or boolean content. The class annotation
 * gives weight 2030 and the same two LANTEREN permissions as the EDA SCL trigger, whose property
 * set this one mirrors except for the RMSSD field names.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger
import com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd.AdaptiveRmssdAlgorithm

@FlowNodeAnnotation(category = "Sensors",
    name = "Adaptive Rmssd",
    description = "Adaptive Rmssd Algorithm.",
    weight = "2030",
    visibility = Level.DEVELOPER,
    androidPermissions = [
      "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
      "com.lanteren.xs.android.permission.LANTEREN_SENSOR"])
open class AdaptiveRmssdAlgorithmTrigger : AbstractSensorTriggerTrigger<AdaptiveRmssdAlgorithm>() {

    @FlowNodePropertyAnnotation(
        defaultValue = "100",
        name = "Sub Window Size",
        description = "Sub Window Size in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * Minutes per its description; the string default "100" and the initializer are independent
     * literals that must change together.
     */
    var subWindowSizeMinutes : Int? = 100

    @FlowNodePropertyAnnotation(
        defaultValue = "30",
        name = "Minimum Time Between Triggers",
        description = "Minimum Time Between Triggers in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * At defaults the 30-minute minimum stays below the 150-minute maximum that follows; this
     * class does not enforce that ordering.
     */
    var minimumTimeBetweenTriggersMinutes : Int? = 30


    @FlowNodePropertyAnnotation(
        defaultValue = "150",
        name = "Maximum Time Without Trigger",
        description = "Maximum Time Without Trigger in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var maximumTimeWithoutTriggerMinutes : Int? = 150

    @FlowNodePropertyAnnotation(
        defaultValue = "2",
        name = "Minimum Consecutive Rmssd Values under Threshold",
        description = "Minimum Consecutive Rmssd Values under Threshold in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * Digit-only validation limits this and the running mean length to whole numbers, both
     * defaulting to 2.
     */
    var minConsecutiveRmssdValuesUnderThreshold : Int? = 2

    @FlowNodePropertyAnnotation(
        defaultValue = "2",
        name = "Rmssd Running Mean Length",
        description = "Rmssd Running Mean Length",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var rmssdRunningMeanLength : Int? = 2

    @FlowNodePropertyAnnotation(
        defaultValue = "0.05",
        name = "Physical Activity Cutpoint",
        description = "Physical Activity Cutpoint",
        validation = "required:true, decimal:true",
        visibility = Level.DEVELOPER)
    /**
     * Decimal validation accepts fractional values such as the default 0.05, unlike the digit-only
     * settings.
     */
    var physicalActivityCutPoint : Double ? = 0.05

    @FlowNodePropertyAnnotation(
        defaultValue = "5",
        name = "Minimum Timeout After Activity",
        description = "Minimum Timeout After Activity",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var minimumTimeoutAfterActivity : Int ? = 5

    @FlowNodePropertyAnnotation(
        defaultValue = "20.0",
        name = "Threshold Tolerance Percent",
        description = "thresholdTolerancePercent",
        validation = "required:true, decimal:true",
        visibility = Level.DEVELOPER)
    /**
     * Held as a Double under decimal validation, so 20.0 keeps its fractional form rather than
     * being read as a whole number.
     */
    var thresholdTolerancePercent : Double ? = 20.0

    @FlowNodePropertyAnnotation(
        defaultValue = "true",
        name = "Enable High Activity Triggers",
        description = "Enable High Activity Triggers",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER)
    /**
     * The annotation stores the default as the string "true", matching the initializer, under
     * boolean validation.
     */
    var enableHighActivityTriggers : Boolean? = true
}
