/*
 * Display snapshot of one sensor: its connection state, whether it should be shown, its battery
 * level and its value rows.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

import com.lanteren.xs.android.core.ui.expandableview.adapter.SensorValueAdapter

data class SensorData(
    val sensorName: String,
    val isConnected: Boolean,
    val shouldShowUp: Boolean,
    val currectBatteryLevel: Int?,
    val values: List<SensorValueAdapter.SensorValue> = emptyList()
)
