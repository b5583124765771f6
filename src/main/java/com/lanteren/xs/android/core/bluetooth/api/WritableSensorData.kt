package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.smartgattlib.helper.Characteristic

/**
 * Data class to represent the necessary data to write an attribute to a sensor. The attribute to write
 * to the sensor has to be provided using the [characteristic] object.
 */
data class WritableSensorData(
  val characteristic: Characteristic<*>,
  val repeatedIfNotInTime: Boolean = false,
  val byteFunction: () -> ByteArray
)
