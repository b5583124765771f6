/*
 * Declares a developer-visible sensor trigger node tied to AdaptiveEdaSclAlgorithm through the
 * generic parameter of AbstractSensorTriggerTrigger. It declares no methods of its own, so all
 * behaviour comes from that base class and this class only holds configuration. Each property
 * carries a FlowNodePropertyAnnotation whose defaultValue string mirrors the Kotlin initializer
 * and whose validation string marks it as required with digit, decimal or boolean content. The
 * class annotation gives weight 2040 and lists two LANTEREN permissions. The property set matches
 * AdaptiveRmssdAlgorithmTrigger apart from the algorithm type and the EDA SCL field names.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger
import com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptiveedascl.AdaptiveEdaSclAlgorithm

@FlowNodeAnnotation(category = "Sensors",
    name = "Adaptive Eda Scl",
    description = "Adaptive Eda Scl.",
    weight = "2040",
    visibility = Level.DEVELOPER,
    androidPermissions = [
      "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
      "com.lanteren.xs.android.permission.LANTEREN_SENSOR"])
open class AdaptiveEdaSclMeanAlgorithmTrigger : AbstractSensorTriggerTrigger<AdaptiveEdaSclAlgorithm>() {

    @FlowNodePropertyAnnotation(
        defaultValue = "100",
        name = "Sub Window Size",
        description = "Sub Window Size in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * The description gives this in minutes; the annotation default "100" and the initializer are
     * separate literals and must be edited together to stay equal.
     */
    var subWindowSizeMinutes: Int? = 100

    @FlowNodePropertyAnnotation(
        defaultValue = "30",
        name = "Minimum Time Between Triggers",
        description = "Minimum Time Between Triggers in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    /**
     * At defaults this 30-minute minimum lies below the 150-minute maximum that follows; nothing
     * in this class checks that ordering when either is changed.
     */
    var minimumTimeBetweenTriggersMinutes: Int? = 30

    @FlowNodePropertyAnnotation(
        defaultValue = "150",
        name = "Maximum Time Without Trigger",
        description = "Maximum Time Without Trigger in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var maximumTimeWithoutTriggerMinutes: Int? = 150

    @FlowNodePropertyAnnotation(
        defaultValue = "2",
        name = "Minimum Consecutive Eda Scl Values under Threshold",
        description = "Minimum Consecutive Eda Scl Values under Threshold in [min]",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var minConsecutiveEdaSclValuesUnderThreshold: Int? = 2

    @FlowNodePropertyAnnotation(
        defaultValue = "2",
        name = "Eda Scl Running Mean Length",
        description = "Eda Scl Running Mean Length",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var edaSclRunningMeanLength: Int? = 2

    @FlowNodePropertyAnnotation(
        defaultValue = "0.05",
        name = "Physical Activity Cutpoint",
        description = "Physical Activity Cutpoint",
        validation = "required:true, decimal:true",
        visibility = Level.DEVELOPER)
    /**
     * Uses decimal validation, unlike the digit-only counts, so fractional values such as the
     * default 0.05 pass.
     */
    var physicalActivityCutPoint: Double? = 0.05

    @FlowNodePropertyAnnotation(
        defaultValue = "5",
        name = "Minimum Timeout After Activity",
        description = "Minimum Timeout After Activity",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER)
    var minimumTimeoutAfterActivity: Int? = 5

    @FlowNodePropertyAnnotation(
        defaultValue = "20.0",
        name = "Threshold Tolerance Percent",
        description = "thresholdTolerancePercent",
        validation = "required:true, decimal:true",
        visibility = Level.DEVELOPER)
    /**
     * Also decimal-validated and stored as a Double, so a value like the default 20.0 keeps its
     * fractional form.
     */
    var thresholdTolerancePercent: Double? = 20.0

    @FlowNodePropertyAnnotation(
        defaultValue = "true",
        name = "Enable High Activity Triggers",
        description = "Enable High Activity Triggers",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER)
    /**
     * The annotation stores the default as the string "true" under boolean validation, matching
     * the initializer.
     */
    var enableHighActivityTriggers: Boolean? = true
}
