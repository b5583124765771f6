/*
 * Decodes a millisecond-precision time payload into a Date at construction; unlike
 * CurrentTimeData, every timing argument must be passed, since none has a default.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.movisensgattlib.attributes.CurrentTimeMs
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import java.util.Date

class CurrentTimeMsData constructor(
  arivalTime: Long,
  sampleTime: Long,
  periodlength: Int,
  bytes: ByteArray)
  : AbstractData(arivalTime, sampleTime, periodlength) {
  /**
   * Declared nullable, so callers must handle a null date, unlike CurrentTimeData.date.
   */
  val date: Date?

  init {
    val time = CurrentTimeMs(bytes)
    date = time.currentTimeMs
  }

  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<CurrentTimeMs, Date>(LanterenCharacteristics.CURRENT_TIME_MS.getUuid().toString(),
      "Current Time Ms", 0, CurrentTimeMs::class.java)

}
