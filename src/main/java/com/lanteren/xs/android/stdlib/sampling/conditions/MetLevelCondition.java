/*
 * Binds the MET level algorithm to the generic sensor condition base. The class body is empty, so
 * all sensor handling and state changes come from AbstractSensorCondition parameterised with
 * MetLevelAlgorithm.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorCondition;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.MetLevelAlgorithm;

@SuppressWarnings("unused")
@FlowNodeAnnotation(name = "MET Level",
        description = "Triggers when the 'Metabolic Equivalent of task level Algorithm' triggers",
        category = "Sensors",
        weight = "1050",
        androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
                "com.lanteren.xs.android.permission.LANTEREN_SENSOR"},
        visibility = Level.DEVELOPER)
public class MetLevelCondition extends AbstractSensorCondition<MetLevelAlgorithm> {
}
