/*
 * Holds a battery level as an AbstractData sample and ties it to the standard battery level
 * characteristic, wrapped as a BufferedCharacteristic under a non-buffered name.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.xs.android.core.utils.CalendarUtil

/**
 * By default arrival time is the current time, sample time equals arrival time, and the period
 * length is 60.
 */
class BatteryLevelDataNonBuffered(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
                                  sampleTime: Long = arrivalTime,
                                  periodLength: Int = 60,
                                  val level: Double)
  : AbstractData(arrivalTime, sampleTime, periodLength) {
  /**
   * A new BufferedCharacteristic is built on every call.
   */
  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<BatteryLevel, Double>(Characteristics.BATTERY_LEVEL.getUuid().toString(),
      "Battery Level Non Buffered", 0, BatteryLevel::class.java)
}
