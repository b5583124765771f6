/*
 * Turns a sensor reading into an outgoing data point by picking a DataType from the reading's
 * runtime class and copying its values into the point. The branches of the when are tried top to
 * bottom, so the first match wins, and the internal check runs before any type test. A reading of
 * any class not listed ends in an IllegalArgumentException, so a new attribute class needs its own
 * branch here. Values are converted to Float or Int before they are stored.
 */
package com.lanteren.xs.android.core.bluetooth.util

import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.movisensgattlib.attributes.BodyPositionData
import com.lanteren.movisensgattlib.attributes.EdaSclMeanData
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.movisensgattlib.attributes.HrvIsValidData
import com.lanteren.movisensgattlib.attributes.MetData
import com.lanteren.movisensgattlib.attributes.MetLevelData
import com.lanteren.movisensgattlib.attributes.MovementAccelerationData
import com.lanteren.movisensgattlib.attributes.RmssdData
import com.lanteren.movisensgattlib.attributes.SensorTemperatureData
import com.lanteren.movisensgattlib.attributes.StepsData
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.xs.android.apiclient.data.LanterenDataPoint
import com.lanteren.xs.android.apiclient.data.model.DataType
import com.lanteren.xs.android.apiclient.data.model.Field
import com.lanteren.xs.android.core.bluetooth.controller.BluetoothController
import com.lanteren.xs.android.core.utils.isInternalDatapoint

object LanterenDataPointCreator {
    /**
     * Built here rather than taken from DataType's constants, with a single field named like the
     * type; only the temperature branch uses it.
     */
    private val SENSOR_TEMPERATURE = DataType("sensor_temperature", Field("sensor_temperature", 1))
    /**
     * flavor is passed only to isInternalDatapoint; callers that omit it get "fullfeature".
     */
    fun createDataPoint(abstractData: AbstractData, flavor: String = "fullfeature"): LanterenDataPoint {
        return when {
            // When this matches, the point gets BluetoothController.INTERNAL as its type and no
            // values are set on it here, whatever the reading's class.
            abstractData.isInternalDatapoint(flavor) -> {
                LanterenDataPoint.createLanterenDataPoint(BluetoothController.INTERNAL)
            }
            abstractData is MovementAccelerationData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.MOVEMENT_ACCELERATION).apply { setFloatValues(abstractData.movementAcceleration.toFloat()) }
            }
            abstractData is StepsData -> {
                // steps is converted with toInt before it is stored as an integer value.
                LanterenDataPoint.createLanterenDataPoint(DataType.STEP_COUNT).apply { setIntValues(abstractData.steps.toInt()) }
            }
            abstractData is HrMeanData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.HEART_RATE).apply { setFloatValues(abstractData.hrMean.toFloat()) }
            }
            abstractData is HrvIsValidData -> {
                // The boolean is stored as an integer: true becomes 1 and false becomes 0.
                LanterenDataPoint.createLanterenDataPoint(DataType.HRV_IS_VALID).apply { setIntValues(if (abstractData.hrvIsValid) 1 else 0) }
            }
            abstractData is MetLevelData -> {
                // The four values keep the fixed order sedentary, light, moderate, vigorous;
                // readers must index them the same way, e.g. index 2 is moderate.
                LanterenDataPoint.createLanterenDataPoint(DataType.MET_LEVEL).apply { setFloatValues(abstractData.sedentary.toFloat(), abstractData.light.toFloat(), abstractData.moderate.toFloat(), abstractData.vigorous.toFloat()) }
            }
            abstractData is RmssdData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.RMSSD).apply { setFloatValues(abstractData.rmssd.toFloat()) }
            }
            abstractData is EdaSclMeanData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.EDA_SCL_MEAN).apply { setFloatValues(abstractData.edaSclMean.toFloat()) }
            }
            abstractData is BodyPositionData -> {
                // Stores bodyPosition.value as an Int rather than the position object itself.
                LanterenDataPoint.createLanterenDataPoint(DataType.BODY_POSITION).apply { setIntValues(abstractData.bodyPosition.value.toInt()) }
            }
            abstractData is BatteryLevelData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.SENSOR_BATTERY_LEVEL).apply { setFloatValues(abstractData.level.toFloat()) }
            }
            abstractData is MetData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.MET).apply { setFloatValues(abstractData.met.toFloat()) }
            }
            abstractData is HrvIsValidData -> {
                LanterenDataPoint.createLanterenDataPoint(DataType.HRV_IS_VALID).apply { setIntValues(if (abstractData.hrvIsValid) 1 else 0) }
            }
            abstractData is SensorTemperatureData -> {
                LanterenDataPoint.createLanterenDataPoint(SENSOR_TEMPERATURE).apply { setFloatValues(abstractData.temperature.toFloat()) }
            }
            else -> throw IllegalArgumentException("Data point not supported!")
        }
    }
}
