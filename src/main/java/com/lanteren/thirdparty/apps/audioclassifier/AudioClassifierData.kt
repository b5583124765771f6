/*
 * Holds one serializable record with a session id, charge value, two timestamps, score and class
 * arrays and an optional embedding; equals and hashCode compare its arrays by content, not
 * reference.
 */
package com.lanteren.thirdparty.apps.audioclassifier

import kotlinx.serialization.Serializable

@Serializable
data class AudioClassifierData(
    val sessionId: String,
    val stateOfCharge: Int,
    val timeStampSystem: Long,
    val timeStampSamples: Long,
    val scores: FloatArray,
    val classEncoding: IntArray,
    val embedding: FloatArray?,
) {
    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and other classes before the cast.
        if (javaClass != other?.javaClass) return false

        other as AudioClassifierData

        if (sessionId != other.sessionId) return false
        if (stateOfCharge != other.stateOfCharge) return false
        if (timeStampSystem != other.timeStampSystem) return false
        if (timeStampSamples != other.timeStampSamples) return false
        if (!scores.contentEquals(other.scores)) return false
        if (!classEncoding.contentEquals(other.classEncoding)) return false
        // A null embedding equals only another null embedding.
        if (!embedding.contentEquals(other.embedding)) return false

        return true
    }

    /**
     * Mixes the fields equals checks, in its order, so equal instances hash alike; a null
     * embedding adds 0.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + stateOfCharge
        result = 31 * result + timeStampSystem.hashCode()
        result = 31 * result + timeStampSamples.hashCode()
        result = 31 * result + scores.contentHashCode()
        result = 31 * result + classEncoding.contentHashCode()
        result = 31 * result + embedding.contentHashCode()
        return result
    }
}
