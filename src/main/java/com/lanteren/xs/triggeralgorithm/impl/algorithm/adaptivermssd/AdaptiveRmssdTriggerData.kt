/*
 * Stores one trigger event's RMSSD value, trigger type and algorithm start time, and copies the
 * threshold and time window from whichever of the two WindowedThreshold arguments matches the
 * type. The constructor picks the values once, so the argument that does not match is dropped.
 * toString renders every field on one line.
 */
package com.lanteren.xs.triggeralgorithm.impl.algorithm.adaptivermssd

import org.joda.time.LocalDateTime

class AdaptiveRmssdTriggerData(
        val rmssd: Double,
        val triggerType: AdaptiveRmssdAlgorithm.TriggerType,
        val algorithmInitializationTime: LocalDateTime,
        rmssdLowActivityThreshold: WindowedThreshold,
        rmssdHighActivityThreshold: WindowedThreshold) {

    /**
     * For LOW_ACTIVITY the low-activity value is used and for HIGH_ACTIVITY the high-activity
     * value; any other type gets NaN here and null for both window bounds.
     */
    val threshold: Double = if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.LOW_ACTIVITY)
            rmssdLowActivityThreshold.threshold
        else if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.HIGH_ACTIVITY)
            rmssdHighActivityThreshold.threshold
        else Double.NaN

    val startWindow: LocalDateTime? = if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.LOW_ACTIVITY)
            rmssdLowActivityThreshold.startWindow
        else if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.HIGH_ACTIVITY)
            rmssdHighActivityThreshold.startWindow
        else null

    val endWindow: LocalDateTime? = if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.LOW_ACTIVITY)
            rmssdLowActivityThreshold.endWindow
        else if (triggerType == AdaptiveRmssdAlgorithm.TriggerType.HIGH_ACTIVITY)
            rmssdHighActivityThreshold.endWindow
        else null


    /**
     * The template's line breaks are stripped after trimIndent, so the parts are separated only by
     * the ", " at the end of each segment. For a type other than LOW_ACTIVITY or HIGH_ACTIVITY the
     * threshold and window part is the empty string.
     */
    override fun toString(): String {
        return """
                rmssd: ${rmssd}, 
                triggerType: ${this.triggerType}, 
                ${when {
                    triggerType == AdaptiveRmssdAlgorithm.TriggerType.LOW_ACTIVITY -> "lowThreshold: $threshold, windowStart: $startWindow, windowEnd: $endWindow, "
                    triggerType == AdaptiveRmssdAlgorithm.TriggerType.HIGH_ACTIVITY -> "highThreshold: $threshold, windowStart: $startWindow, windowEnd: $endWindow, "
                    else -> ""
                }}
                algorithmInitTime: ${algorithmInitializationTime}
        """
                .trimIndent()
                .replace("\n", "")
    }
}
