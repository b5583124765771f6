/*
 * Judges from a Bluetooth connection model and two characteristic flags whether a sensor may
 * start: both flags true, measurement off, no stored data, firmware minor version at least 14 and
 * battery above 30.
 */
package com.lanteren.xs.android.core.informedconsent.model

import com.lanteren.xs.android.core.bluetooth.model.StartBluetoothConnectionModel

data class SensorCheckResult(private val charsWritten: Boolean, private val charsAvailable: Boolean, val connectionModel: StartBluetoothConnectionModel) {
    val measurementEnabled = connectionModel.measurementEnabled
    val dataAvailable = connectionModel.dataAvailable
    val sensorFirmware = connectionModel.firmwareString
    /**
     * Reads the second dot-separated part, so "2.14.1" gives 14; a string with fewer than two
     * parts throws.
     */
    val sensorFirmwareCapable = sensorFirmware.split(".")[1].toInt() >= 14
    val batteryLevelIsHighEnough = connectionModel.batteryLevel.level > 30.0

    fun canStart() = charsAvailable && charsWritten && !measurementEnabled && !dataAvailable && sensorFirmwareCapable && batteryLevelIsHighEnough

    fun sensorStoppedAndDataAvailable(): Boolean {
        return !measurementEnabled && dataAvailable
    }
}
