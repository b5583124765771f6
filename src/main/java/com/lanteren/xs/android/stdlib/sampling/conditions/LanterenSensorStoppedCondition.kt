/*
 * Flags a sensor that is disconnected and marked stopped, and supplies an immediate message naming
 * it, through the two LanterenSensorConnectionStateFlowNode hooks.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.rxjava3.core.Single

/**
 * Acts if a sensor is disconnected and its measurement is stopped.
 */
@FlowNodeAnnotation(name = "Sensor Stopped", description = "Triggers when one of the coupled sensors stops recording.", category = "Sensors", weight = "1520", visibility = Level.DEVELOPER)
class LanterenSensorStoppedCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * The isStopped flag splits this from LanterenSensorDisconnectedCondition, which requires it
     * to be false, so a disconnected state matches only one of the two.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean {
        return !connectionStateModel.isConnected && connectionStateModel.isStopped
    }

    /**
     * Emits without any delay.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> {
        return Single.just("$sensor was stopped!")
    }

}
