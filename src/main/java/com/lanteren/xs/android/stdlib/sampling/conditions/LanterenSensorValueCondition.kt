/*
 * Configures a GenericAlgorithm-based sensor condition from properties set in the flow editor: the
 * characteristic to watch, absolute or percentage-change thresholds, a comparison operator with
 * one or two values, and a temporal rule. getConditionReason turns the current property values
 * into a readable sentence. setStudyParameters loads the stored algorithm record by id, resolves
 * its characteristic UUIDs through LanterenCharacteristics, and hands every other annotated
 * property to setField by name. algRepo, id and the algorithm instance must all be set before
 * setStudyParameters runs, since each is dereferenced with !!.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorCondition
import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm
import java.lang.reflect.Field
import java.util.UUID

@FlowNodeAnnotation(name = "Sensor Value", description = "Compares sensor values against simple thresholds, values, ranges or percentage changes.", category = "Sensors", weight = "1000", visibility = Level.DEVELOPER,
        androidPermissions = ["com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", "com.lanteren.xs.android.permission.LANTEREN_SENSOR"])
open class LanterenSensorValueCondition : AbstractSensorCondition<GenericAlgorithm>() {

    @FlowNodePropertyAnnotation(name = "Lanteren Characteristic", description = "Characteristic or parameter to assess", defaultValue = "Movement Acceleration", visibility = Level.DEVELOPER, validation = "required:true")
    var characteristicString: String? = "Movement Acceleration"

    /**
     * Only "absolute" and "percentage change" pass validation, and the value goes into the reason
     * text word for word.
     */
    @FlowNodePropertyAnnotation(name = "Absolute or Percentage", description = "Defines if borders are absolute values or percentage changes", defaultValue = "absolute", visibility = Level.DEVELOPER, validation = "required:true, oneOf: [\"absolute\", \"percentage change\"]")
    var thresholdTypeString: String? = "absolute"

    /**
     * The two range operators use both compare values; every other operator uses only the first.
     */
    @FlowNodePropertyAnnotation(name = "Comparison Operator", description = "Compares operators between sensor value and comparison value. E.g. is true if sensor value greater than comparison value", defaultValue = "equal", visibility = Level.DEVELOPER, validation = "required:true, oneOf: [\"equal\", \"unequal\", \"greater\", \"less\", \"greater or equal\", \"less or equal\" , \"inside range\", \"outside range\"]")
    var logicalOperatorString: String? = "equal"

    @FlowNodePropertyAnnotation(name = "1st Compare Value", description = "First comparison value to activate the condition", defaultValue = "0", visibility = Level.DEVELOPER, validation = "required:true, decimal:true")
    var firstCompareValue: Double? = 0.0

    /**
     * Set from firstCompareValue when the object is built, so it starts at 0.0; later changes to
     * the first value do not carry over.
     */
    @FlowNodePropertyAnnotation(name = "2nd Compare Value", description = "Second comparison value to activate the condition. Only used for inside/outside range.", defaultValue = "0", visibility = Level.DEVELOPER, validation = "required:true, decimal:true")
    var secondCompareValue: Double? = firstCompareValue

    @FlowNodePropertyAnnotation(name = "Temporal Operator", description = "Temporal operator which determines if the proposition should be true X times in a row, or at least once in X minutes.", defaultValue = "at least", visibility = Level.DEVELOPER, validation = "required:true, oneOf: [\"at least\", \"at least once in\", \"at least in window\"]")
    var temporalOperatorString: String? = "at least"

    /**
     * Read as a count of consecutive times for "at least", and as minutes for the other two
     * temporal operators.
     */
    @FlowNodePropertyAnnotation(name = "Temporal Value", description = "Temporal value related to the temporal operator", defaultValue = "1", visibility = Level.DEVELOPER, validation = "required:true, digits:true, min:1")
    var temporalValue: Int? = 1

    /**
     * Appears in the reason text only for the window operator.
     */
    @FlowNodePropertyAnnotation(name = "Calculation Type", description = "Defines which calculation type will be used in window.", defaultValue = "sum", visibility = Level.DEVELOPER, validation = "required:true, oneOf: [\"sum\", \"mean\", \"median\", \"min\", \"max\"]")
    var calculationTypeString: String? = "sum"

    @FlowNodePropertyAnnotation(name = "Reset Window on Activation", description = "Reset Window on Activation", defaultValue = "false", visibility = Level.DEVELOPER, validation = "required:true, boolean:true")
    var resetWindowOnActivation: Boolean? = false

    /**
     * The reified type is inferred from the call site, here the parameter type of
     * setCharacteristic; a lookup result of another type fails the cast with ClassCastException.
     */
    private inline fun <reified T> lookup(input: UUID): T {
        return LanterenCharacteristics.lookup(input) as T
    }

    override fun getConditionReason(): String {
        val sb = StringBuilder()
        // Example: Movement Acceleration, absolute, inside range, 1.0 and 5.0 gives "Movement
        // Acceleration absolute is inside range of 1.0 and 5.0".
        if (logicalOperatorString == "inside range" || logicalOperatorString == "outside range") {
            sb
                .append(characteristicString)
                .append(" ")
                .append(thresholdTypeString)
                .append(" is ")
                .append(logicalOperatorString)
                .append(" of ")
                .append(firstCompareValue)
                .append(" and ")
                .append(secondCompareValue)
        } else {
            // Example: greater with 2.0 gives "... absolute is greater 2.0"; any null property is
            // appended as the text null.
            sb
                .append(characteristicString)
                .append(" ")
                .append(thresholdTypeString)
                .append(" is ")
                .append(logicalOperatorString)
                .append(" ")
                .append(firstCompareValue)
        }
        // With temporalValue 3, this appends " for at least 3 times in a row.".
        if (temporalOperatorString == "at least") {
            sb
                .append(" for at least ")
                .append(temporalValue)
                .append(" times in a row.")
        } else if (temporalOperatorString == "at least once in") {
            sb.append(" for at least once in ").append(temporalValue).append(" minutes.")
        } else {
            // Reached for "at least in window" and for any other or null operator; a null
            // resetWindowOnActivation reads as not resetting.
            sb
                .append(" in window of ")
                .append(temporalValue)
                .append(" minutes with aggregation type ")
                .append(calculationTypeString)
                .append(" and " + if (resetWindowOnActivation == true) "resets on activation" else "does not reset on activation")
                .append(".")
        }
        return sb.toString()
    }

    /**
     * Field.get can refuse reflective access and throw IllegalAccessException, which is passed on
     * to the caller.
     */
    @Throws(IllegalAccessException::class)
    override fun setStudyParameters() {
        // Get current algorithm
        val algorithm = algRepo!!.queryForId(id!!)

        // Read GUI fields
        val declaredFields = LanterenSensorValueCondition::class.java.declaredFields
        // Only fields declared directly on this class are scanned, so properties added by a
        // subclass are not written.
        val fields = mutableListOf<Field>()
        for (field in declaredFields) {
            if (field.getAnnotation(FlowNodePropertyAnnotation::class?.java) != null) {
                fields.add(field)
            }
        }
        // characteristicString is never passed to setField; the characteristic comes from the
        // stored record instead.
        for (field in fields) {
            if (field.name == "characteristicString") {
                // setCharacteristic is called once for each UUID on the loaded record, but it goes
                // to the live algorithm instance rather than to that record.
                for (uuid in algorithm!!.characteristics) {
                    (this.algorithm!! as GenericAlgorithm).setCharacteristic(lookup(uuid))
                }
            } else {
                // Write the value in the algorithm as defined in the GUI
                setField(field.name, field.get(this))
            }
        }
    }

}
