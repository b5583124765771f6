/*
 * Unwraps the GATT attributes read before coupling into plain values a caller can check directly.
 * Only batteryLevel is kept as the attribute itself.
 */
package com.lanteren.xs.android.core.bluetooth.model

import com.lanteren.movisensgattlib.attributes.DataAvailable
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.smartgattlib.attributes.FirmwareRevisionString

/**
 * Result of one read of the four characteristics checked before a sensor is coupled.
 */
class StartBluetoothConnectionModel(
    dataAvailable: DataAvailable,
    measurementEnabled: MeasurementEnabled,
    firmwareRevisionString: FirmwareRevisionString,
    val batteryLevel: BatteryLevel
) {
    /**
     * Each value is copied out once, at construction.
     */
    val dataAvailable: Boolean = dataAvailable.dataAvailable
    val measurementEnabled: Boolean = measurementEnabled.measurementEnabled
    val firmwareString: String = firmwareRevisionString.firmware_Revision
}
