/*
 * Binds the sedentary algorithm to the generic sensor condition base and adds one property, the
 * minimum sitting duration in minutes. All sensor handling comes from the parent class.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorCondition;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.SedentaryAlgorithm;

@SuppressWarnings("unused")
@FlowNodeAnnotation(name = "Sedentary",
        description = "Triggers when participant is sitting for a configured time span.",
        category = "Sensors",
        weight = "1030",
        androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH",
                "com.lanteren.xs.android.permission.LANTEREN_SENSOR"},
        visibility = Level.DEVELOPER)
public class SedentaryAlgorithmCondition extends AbstractSensorCondition<SedentaryAlgorithm> {

    // Only whole minutes are allowed, since validation requires digits; the default is 30 minutes.
    @FlowNodePropertyAnnotation(name = "Minimum Duration [min]",
            description = "Minimum duration in sedentary activity [min]",
            defaultValue = "30",
            validation = "required:true, digits:true",
            visibility = Level.DEVELOPER)
    public Integer minSedentaryDuration = 30;

}
