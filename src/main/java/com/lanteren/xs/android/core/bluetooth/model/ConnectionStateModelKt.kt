package com.lanteren.xs.android.core.bluetooth.model

import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.BatteryLevelData
import com.lanteren.smartgattlib.Characteristics
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered

// Prefers the buffered battery level and falls back to the standard battery characteristic.
val ConnectionStateModel.batteryLevel : Double
    get() = (uuidAbstractDataHashMap[LanterenCharacteristics.BATTERY_LEVEL_BUFFERED.uuid] as? BatteryLevelData)?.level
            ?: (uuidAbstractDataHashMap[Characteristics.BATTERY_LEVEL.uuid] as? BatteryLevelDataNonBuffered)?.level
            ?: Double.NaN
