/*
 * Holds three serializable settings: a recording length in seconds and two Double minimums.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
data class SpeakerTrainingConfig(
    val recordingDurationInSeconds: Int,
    val minVADScore: Double,
    val minEmbeddingRatio: Double
)
