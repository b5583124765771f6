/*
 * Exception for a sensor whose firmware does not match this controller; it keeps the firmware
 * string for callers.
 */
package com.lanteren.xs.android.core.bluetooth.exceptions

class LanterenNotMatchingApiException(val firmware: String) : IllegalStateException("Sensor is using firmware $firmware but was started with old controller. Update sensor and try to reconnect.")
