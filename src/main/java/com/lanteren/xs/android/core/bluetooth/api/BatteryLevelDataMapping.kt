package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered

/**
 * Converts the GATT battery level to a double, so a level of 80 becomes 80.0.
 */
fun getBatteryLevelData(batteryLevel: BatteryLevel): BatteryLevelDataNonBuffered =
    BatteryLevelDataNonBuffered(
        level = batteryLevel.level.toDouble(),
    )
