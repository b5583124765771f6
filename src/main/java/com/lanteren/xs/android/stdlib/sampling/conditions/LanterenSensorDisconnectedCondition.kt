/*
 * Detects a sensor that has lost its connection without being stopped, and emits a disconnect
 * message only after a configurable number of seconds. The state test and the delayed Single are
 * the two hooks LanterenSensorConnectionStateFlowNode asks for.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.LanterenSensorConnectionStateFlowNode
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit

/**
 * Acts if a sensor is disconnected without being stopped, after the trigger time has passed.
 */
@FlowNodeAnnotation(name = "Sensor Disconnected", description = "Triggers when one of the coupled sensors disconnects from the smartphone.", category = "Sensors", weight = "1510", visibility = Level.DEVELOPER)
class LanterenSensorDisconnectedCondition : LanterenSensorConnectionStateFlowNode() {

    /**
     * Delay in seconds before the message is emitted; a null value falls back to 60.
     */
    @FlowNodePropertyAnnotation(name = "Trigger Time", description = "Time to trigger after connection loss (in s).", defaultValue = "60", visibility = Level.DEVELOPER, validation = "required:true, digits:true")
    var triggerTime: Int? = 60

    /**
     * A stopped sensor is excluded here; LanterenSensorStoppedCondition matches that case instead.
     */
    override fun conditionIsMet(sensor: LanterenSensor, connectionStateModel: ConnectionStateModel): Boolean {
        return !connectionStateModel.isConnected && !connectionStateModel.isStopped
    }

    /**
     * With triggerTime 90, the string is emitted 90 seconds after subscription; RxJava runs this
     * timed delay on its computation scheduler.
     */
    override fun delayObservable(sensor: LanterenSensor): Single<String> {
        return Single.just("$sensor was disconnected!")
                .delay(triggerTime?.toLong() ?: 60L, TimeUnit.SECONDS)
    }

}
