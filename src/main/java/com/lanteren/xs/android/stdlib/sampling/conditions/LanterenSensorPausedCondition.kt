/*
 * Flags a sensor that is disconnected while reporting low battery and supplies an immediate
 * message for it, through the two hooks LanterenSensorConnectionStateFlowNode defines.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.rxjava3.core.Single

/**
 * Acts if a sensor is disconnected and has a low battery.
 */
@FlowNodeAnnotation(name = "Sensor Paused", description = "Triggers when one of the coupled sensors is in an paused state.", category = "Sensors", weight = "1530", visibility = Level.DEVELOPER)
class LanterenSensorPausedCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * Both flags must hold, so a connected sensor with low battery does not count as paused here.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean {
        return !connectionStateModel.isConnected && connectionStateModel.isLowBattery
    }

    /**
     * Emits at once, unlike the timed Single of the disconnected condition.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> {
        return Single.just("$sensor is paused!")
    }

}
