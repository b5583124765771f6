/*
 * Connects the shake algorithm to the generic sensor condition base and exposes one configurable
 * acceleration threshold in g. The class body holds only that field, so evaluation is left to the
 * parent class.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorCondition;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.ShakeAlgorithm;

@SuppressWarnings("unused")
@FlowNodeAnnotation(name = "Movement Acceleration",
        description = "Triggers when the movement acceleration reaches specified threshold.",
        category = "Sensors",
        weight = "1010",
        androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
                "com.lanteren.xs.android.permission.LANTEREN_SENSOR"},
        visibility = Level.DEVELOPER)
public class MovementAccelerationAlgorithmCondition extends AbstractSensorCondition<ShakeAlgorithm> {


    // Defaults to 0.2 g. The validation accepts decimals, so fractional thresholds are allowed.
    @FlowNodePropertyAnnotation(name = "Movement Acceleration Threshold [g]",
            description = "Threshold of movement acceleration",
            defaultValue = "0.2",
            validation = "required:true, decimal:true",
            visibility = Level.DEVELOPER)
    public Double movementThreshold = 0.2;

}
