/*
 * Checks whether user-entered text can be turned into the attribute that matches a variable's
 * characteristic UUID. validate builds the attribute only to see whether that throws, and keeps
 * the exception message in errorMessage.
 */
package com.lanteren.xs.android.core.informedconsent.views

import com.lanteren.movisensgattlib.attributes.AgeFloat
import com.lanteren.movisensgattlib.attributes.EnumSensorLocation
import com.lanteren.movisensgattlib.attributes.SensorLocation
import com.lanteren.smartgattlib.attributes.DefaultAttribute
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.smartgattlib.attributes.Height
import com.lanteren.smartgattlib.attributes.Weight
import com.lanteren.smartgattlib.helper.AbstractAttribute
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable

internal class SensorValueInstantiationValidateRule(internal var variable: AlgorithmVariable) {
    /**
     * Only a failed validate overwrites this value, and a later successful validate does not reset
     * it.
     */
    internal var errorMessage = "An error occurred"

    /**
     * Any UUID not listed gets an empty default attribute, so every string validates for it.
     */
    private fun getAttributeFromSensorValue(value: String): AbstractAttribute
            = when (variable.charUUID) {
        // Numeric attributes are parsed as Double, so "12.5" passes while "abc" throws
        // NumberFormatException.
        AgeFloat.CHARACTERISTIC.uuid -> AgeFloat(value.toDouble())
        Height.CHARACTERISTIC.uuid -> Height(value.toDouble())
        Weight.CHARACTERISTIC.uuid -> Weight(value.toDouble())
        // Enum-backed attributes parse the text as Short first, so text such as "70000" throws
        // before the enum lookup.
        SensorLocation.CHARACTERISTIC.uuid -> SensorLocation(EnumSensorLocation.getByValue(value.toShort()))
        Gender.CHARACTERISTIC.uuid -> Gender(EnumGender.getByValue(value.toShort()))
        else -> DefaultAttribute(byteArrayOf())
    }

    /**
     * Validate the sensor value, returns true if valid.
     */
    fun validate(s: String): Boolean {
        return try {
            getAttributeFromSensorValue(s)
            true
        } catch (e: Exception) {
            // An exception without a message falls back to "Error".
            errorMessage = e.message ?: "Error"
            false
        }
    }
}
