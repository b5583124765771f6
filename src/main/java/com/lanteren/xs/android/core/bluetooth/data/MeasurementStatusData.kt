/*
 * Represents a sensor's measurement status as an AbstractData sample tied to the
 * measurement-status characteristic. The status comes either as an EnumMeasurementStatus or as raw
 * bytes, which the secondary constructor decodes through MeasurementStatus before delegating to
 * the primary constructor.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementStatus
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.xs.android.core.utils.CalendarUtil

/**
 * The timing defaults are the same as in the sibling data classes.
 */
class MeasurementStatusData(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
                            sampleTime: Long = arrivalTime,
                            periodLength: Int = 60,
                            val status: EnumMeasurementStatus)
  : AbstractData(arrivalTime, sampleTime, periodLength) {
  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<MeasurementStatus, EnumMeasurementStatus>(LanterenCharacteristics.MEASUREMENT_STATUS.getUuid().toString(),
      "Measurement Status", 0, MeasurementStatus::class.java)

  /**
   * The first three parameters have defaults in both constructors, so pass the last argument by
   * name, e.g. bytes = payload or status = value. A positional first argument is taken as
   * arrivalTime.
   */
  constructor(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
              sampleTime: Long = arrivalTime,
              periodLength: Int = 60,
              bytes: ByteArray) : this(arrivalTime, sampleTime, periodLength, MeasurementStatus(bytes).status)
}
