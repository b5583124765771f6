/*
 * Holds a sensor's type, location and serial number as private nullable fields that start unset
 * and have no accessors.
 */
package com.lanteren.xs.triggeralgorithm.impl.model

import com.lanteren.movisensgattlib.attributes.SensorLocation

class Sensor {
    private var type: SensorType? = null
    private var location: SensorLocation? = null
    private var serialNumber: String? = null

    enum class SensorType {
        ECG, EDA, MOVE, LIGHT_MOVE
    }
}
