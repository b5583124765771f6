/*
 * Holds the three values read from the sensor before measurement starts.
 */
package com.lanteren.xs.android.core.bluetooth.api

internal data class StartBluetoothV12Model(val dataAvailable: Boolean, val measurementEnabled: Boolean, val firmwareString: String)
