/*
 * Describes one alarm for display, with an optional delay in minutes and three action callbacks.
 */
package com.lanteren.xs.android.core.activities.home.viewmodel

data class AlarmData(
    val alarmName: String,
    val isEnabled: Boolean,
    val delayInMin: Int?,
    val onAnswerListener: () -> Unit,
    val onDelayListener: () -> Unit,
    val onDismissListener: () -> Unit
)
