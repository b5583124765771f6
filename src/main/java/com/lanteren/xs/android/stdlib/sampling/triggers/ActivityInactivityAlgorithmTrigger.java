/*
 * Declares a configurable Activity/Inactivity flow node whose sensing and triggering come from the
 * generic sensor trigger base, parameterized with ActivityInactivityAlgorithm; this class only
 * supplies tunable settings. Each public field is an annotated property whose initializer repeats
 * the annotation's defaultValue, so changing a default means changing both.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.ActivityInactivityAlgorithm;

@FlowNodeAnnotation(name = "Activity/Inactivity",
        category = "Sensors",
        weight = "2000",
        visibility = Level.DEVELOPER,
        description = "Triggers when periods of activity/inactivity are detected.",
        androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", "com.lanteren.xs.android.permission.LANTEREN_SENSOR"})

public class ActivityInactivityAlgorithmTrigger extends AbstractSensorTriggerTrigger<ActivityInactivityAlgorithm> {

    // Whole minutes, as the digits validation allows only integers.
    @FlowNodePropertyAnnotation(name = "Activity Aggregation Length", description = "Aggregation length for moving average filter in [min]", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer activityAggregationLength = 10;
    // Activity starts at 0.2 g, twenty times the 0.01 g inactivity start below.
    @FlowNodePropertyAnnotation(name = "Activity Threshold Start", description = "Start value of activity threshold in [g]", defaultValue = "0.2", validation = "required:true, decimal:true", visibility = Level.DEVELOPER)
    public Double activityThresholdStart = 0.2;
    // Per its description this is in g like the activity start, and it is also decimal-validated.
    @FlowNodePropertyAnnotation(name = "Inactivity Threshold Start", description = "Start value of inactivity threshold in [g]", defaultValue = "0.01", validation = "required:true, decimal:true", visibility = Level.DEVELOPER)
    public Double inactivityThresholdStart = 0.01;
    // In minutes, per its description. The default of 100 is more than twice the 40-minute minimal
    // spacing below.
    @FlowNodePropertyAnnotation(name = "Trigger Timeout", description = "Trigger timeout, when no activity/inactivity trigger occurs, in [min]", defaultValue = "100", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer triggerTimeout = 100;
    @FlowNodePropertyAnnotation(name = "Time Between Triggers", description = "Minimal time between triggers in [min]", defaultValue = "40", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer timeBetweenTriggers = 40;
    // A percentage, so 5.0 means five percent, not a 0.05 fraction. Decimal validation permits
    // fractional values.
    @FlowNodePropertyAnnotation(name = "Threshold Change", description = "Change of activity and inactivity thresholds in [%]", defaultValue = "5.0", validation = "required:true, decimal:true", visibility = Level.DEVELOPER)
    public Double thresholdChange = 5d;
    // With the lower limit below, these defaults span a band from 0.95 to 2.05.
    @FlowNodePropertyAnnotation(name = "Upper Activity Inactivity Ratio Limit", description = "Upper Activity Inactivity Ratio Limit", defaultValue = "2.05", validation = "required:true, decimal:true", visibility = Level.DEVELOPER)
    public Double upperActivityInactivityRatioLimit = 2.05d;
    @FlowNodePropertyAnnotation(name = "Lower Activity Inactivity Ratio Limit", description = "Lower Activity Inactivity Ratio Limit", defaultValue = "0.95", validation = "required:true, decimal:true", visibility = Level.DEVELOPER)
    public Double lowerActivityInactivityRatioLimit = 0.95d;
    // A count of triggers, not a time; digits validation keeps it a whole number.
    @FlowNodePropertyAnnotation(name = "Minimal Triggers for Ratio Adaption", description = "Minimal number of triggers before threshold adjustment starts", defaultValue = "6", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer minimalTriggersForRatioAdaption = 6;
}
