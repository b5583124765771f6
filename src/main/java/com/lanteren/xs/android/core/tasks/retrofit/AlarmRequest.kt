/*
 * Holds the body of an alarm send request; only phoneNo lacks a default, so callers must always
 * supply it.
 */
package com.lanteren.xs.android.core.tasks.retrofit

data class AlarmRequest(
    val phoneNo: String?,
    val alarmType: Int? = 1,
    val locationType: Int? = 0,
    val location: String? = null,
    val w9Id: String? = null,
    val w9AlarmReason: Int? = 0,
    val w9AlarmLegacy: String? = null,
    val w9AlarmDetails: String? = null,
    val w9Position: String? = null
)
