/*
 * Pairs a charging flag with a battery level for the home screen state.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

data class BatteryStatus(val charging: Boolean, val level: Int)
