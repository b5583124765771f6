/*
 * Serializable start data giving a session id, classifier duration and rate; the data class
 * generates its equality.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable
import kotlin.time.Duration

@Serializable
data class AudioClassifierStartData(
    val sessionId: String,
    val classifierDuration: Duration,
    val classifierRate: Int
) : ThirdPartyStartData
