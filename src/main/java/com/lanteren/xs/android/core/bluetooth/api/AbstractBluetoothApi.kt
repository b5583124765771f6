package com.lanteren.xs.android.core.bluetooth.api

import com.lanteren.smartgattlib.attributes.BatteryLevel
import com.lanteren.xs.android.core.bluetooth.data.BatteryLevelDataNonBuffered

/**
 * Converts the GATT battery level to a double, so a level of 80 becomes 80.0.
 */
fun BatteryLevel.getBatteryLevelData(): BatteryLevelDataNonBuffered =
    BatteryLevelDataNonBuffered(
        batteryLevel = level.toDouble(),
    )
