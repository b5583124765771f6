package com.lanteren.xs.android.core.bluetooth.exceptions

/**
 * Signals that the named sensor stopped in a state it can't be started from again, so it is no longer connected.
 */
class LanterenSensorNotConnectableException(sensorName: String) : IllegalStateException("Sensor $sensorName is not connectable anymore")
