/*
 * Checks a connected sensor's reported battery level against a configurable threshold and supplies
 * a message naming the sensor and that threshold when the level is lower. Both overrides fill
 * hooks of LanterenSensorConnectionStateFlowNode: one tests a connection-state snapshot and the
 * other builds the message Single.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.bluetooth.model.batteryLevel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.rxjava3.core.Single

/**
 * Acts if a connected sensor's battery is below the configured battery level.
 */
@FlowNodeAnnotation(name = "Sensor Battery Low", description = "Triggers when one of the coupled sensors has a low battery.", category = "Sensors", weight = "1500", visibility = Level.DEVELOPER)
class LanterenSensorBatteryLowCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * Threshold compared with the model's batteryLevel; it must be non-null when checked, because
     * the comparison uses !!.
     */
    @FlowNodePropertyAnnotation(name = "Battery Level", description = "Battery threshold.", defaultValue = "30", visibility = Level.DEVELOPER, validation = "required:true, digits:true")
    var batteryLevel: Int? = 30

    /**
     * The comparison is strict: with the default 30, a level of 29 matches and 30 does not, and a
     * disconnected sensor never matches.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean {
        return connectionStateModel.isConnected && connectionStateModel.batteryLevel < batteryLevel!!
    }

    /**
     * Emits the message at once, with no delay.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> {
        return Single.just("$sensor has a lower battery than $batteryLevel")
    }

}
