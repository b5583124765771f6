/*
 * Exception reporting that a named sensor's battery is low and needs charging.
 */
package com.lanteren.xs.android.core.bluetooth.exceptions

class LanterenBatteryLowException(sensorName: String) : IllegalStateException("Sensor $sensorName is in low battery state, and should be charged")
