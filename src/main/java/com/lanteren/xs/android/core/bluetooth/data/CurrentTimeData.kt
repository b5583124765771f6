/*
 * Decodes a raw current-time payload into a Date once, at construction, and keeps it next to the
 * sample timing inherited from AbstractData.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.attributes.CurrentTime
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.xs.android.core.utils.CalendarUtil
import java.util.Date

/**
 * The defaults match the other data classes: arrival time is now, sample time equals it, and the
 * period is 60.
 */
class CurrentTimeData(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
                      sampleTime: Long = arrivalTime,
                      periodLength: Int = 60,
                      bytes: ByteArray)
  : AbstractData(arrivalTime, sampleTime, periodLength) {

  val date: Date

  init {
    // Parsing happens only here in init, so date stays fixed for the object's lifetime.
    val time = CurrentTime(bytes)
    date = time.currentTime
  }

  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<CurrentTime, Date>(Characteristics.CURRENT_TIME.getUuid().toString(),
      "Current Time", 0, CurrentTime::class.java)
}
