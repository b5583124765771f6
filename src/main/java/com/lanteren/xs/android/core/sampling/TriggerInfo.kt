/*
 * Serializable record of a named trigger firing, holding counter, date and time zone, plus a key
 * constant for storing it as an intent extra.
 */
package com.lanteren.xs.android.core.sampling

import java.io.Serializable
import java.time.ZoneId
import java.util.Date

class TriggerInfo(
    @JvmField val name: String,
    @JvmField val counter: Long,
    @JvmField val date: Date,
    @JvmField val timeZone: ZoneId
) : Serializable {
    companion object {
        private const val serialVersionUID = 3324599383487040944L

        const val INTENT_EXTRA = "TriggerInfo"
    }
}
