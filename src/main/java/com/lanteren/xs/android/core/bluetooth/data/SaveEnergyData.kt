/*
 * Reads a save-energy flag from a raw payload into an AbstractData sample tied to the save-energy
 * characteristic.
 */
package com.lanteren.xs.android.core.bluetooth.data

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.SaveEnergy
import com.lanteren.movisensgattlib.helper.AbstractData
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic
import com.lanteren.smartgattlib.helper.GattByteBuffer

class SaveEnergyData constructor(
  arivalTime: Long,
  sampleTime: Long,
  periodlength: Int,
  bytes: ByteArray?)
  : AbstractData(arivalTime, sampleTime, periodlength) {

  /**
   * Decoded at construction with GattByteBuffer rather than through the SaveEnergy attribute class
   * used in getCharacteristic.
   */
  val isSavingEnergy: Boolean = GattByteBuffer.wrap(bytes).boolean

  /**
   * A new BufferedCharacteristic is built on every call.
   */
  override fun getCharacteristic(): BufferedCharacteristic<*, *> =
    BufferedCharacteristic<SaveEnergy, Boolean>(LanterenCharacteristics.SAVE_ENERGY.getUuid().toString(),
      "Save Energy", 0, SaveEnergy::class.java)

}
