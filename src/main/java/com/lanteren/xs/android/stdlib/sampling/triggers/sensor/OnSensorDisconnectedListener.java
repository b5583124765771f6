package com.lanteren.xs.android.stdlib.sampling.triggers.sensor;

import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;

/**
 * Interface to get informed if a sensor is disconnected.
 */
public interface OnSensorDisconnectedListener {
    public void onDisconnected(LanterenSensor sensor);
}
