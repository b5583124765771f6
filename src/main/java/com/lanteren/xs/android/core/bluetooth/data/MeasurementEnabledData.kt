/*
 * Represents whether measurement is enabled on a sensor, as an AbstractData sample tied to the
 * measurement-enabled characteristic. It is built either from a decoded Boolean or from raw bytes,
 * which the secondary constructor decodes through MeasurementEnabled before delegating.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.xs.android.core.utils.CalendarUtil

class MeasurementEnabledData(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
                             sampleTime: Long = arrivalTime,
                             periodLength: Int = 60,
                             val isMeasurementEnabled: Boolean)
  : AbstractData(arrivalTime, sampleTime, periodLength) {
  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<MeasurementEnabled, Boolean>(LanterenCharacteristics.MEASUREMENT_ENABLED.getUuid().toString(),
      "Measurement Enabled", 0, MeasurementEnabled::class.java)

  /**
   * Both constructors default their first three parameters, so a caller passing only the value
   * must name it, e.g. MeasurementEnabledData(bytes = payload). A positional single argument would
   * land in arrivalTime.
   */
  constructor(arrivalTime: Long = CalendarUtil.getCurrentTimeInMillis(),
              sampleTime: Long = arrivalTime,
              periodLength: Int = 60,
              bytes: ByteArray) : this(arrivalTime, sampleTime, periodLength, MeasurementEnabled(bytes).measurementEnabled)
}
