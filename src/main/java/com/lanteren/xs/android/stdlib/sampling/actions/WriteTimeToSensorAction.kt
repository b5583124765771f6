/*
 * Supplies the current time as the data that the base sensor-write action sends to the sensors.
 */
package com.lanteren.xs.android.stdlib.sampling.actions

import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.bluetooth.api.WritableSensorData
import java.util.Date

/**
 * This action will write the current time to the sensor.
 *
 */

@FlowNodeAnnotation(
        category = "Sensors",
        weight = "3010",
        visibility = Level.DEVELOPER,
        name = "Write Current Time to Sensor",
        description = "This action will write the current time to all connected sensors."
)
class WriteTimeToSensorAction : AbstractWriteDataToSensorAction() {

    override fun getDataToWrite(): WritableSensorData {
        // Date() sits inside the lambda, so the time is read whenever the bytes are requested, not
        // when this method returns.
        return WritableSensorData(CurrentTimeMs.CHARACTERISTIC, true) { CurrentTimeMs(Date()).bytes }
    }
}
