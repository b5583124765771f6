/*
 * A serializable record of one session's scores, encodings, similarities and timestamps, whose
 * equality and hashing treat its three arrays by their contents.
 */
package com.lanteren.thirdparty.apps.audioclassifier

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization builds the serializer from the constructor properties, so every one of
 * them must stay a serializable type.
 */
@Serializable
data class AudioSensResultData(
    val sessionId:String,
    val classifierScore: FloatArray,
    val classEncoding: IntArray,
    val cosineSimilarities: FloatArray,
    val vadScore: Double,
    val timeStampSystemMs: Long,
    val timeStampSamplesMs: Long,
    val stopTimeStampSamplesMs: Long
) {
    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes makes null and any other type unequal.
        if (javaClass != other?.javaClass) return false

        other as AudioSensResultData

        // Primitive Double comparison makes two separate records with a NaN vadScore unequal.
        if (vadScore != other.vadScore) return false
        if (timeStampSystemMs != other.timeStampSystemMs) return false
        if (timeStampSamplesMs != other.timeStampSamplesMs) return false
        if (stopTimeStampSamplesMs != other.stopTimeStampSamplesMs) return false
        if (sessionId != other.sessionId) return false
        if (!classifierScore.contentEquals(other.classifierScore)) return false
        if (!classEncoding.contentEquals(other.classEncoding)) return false
        if (!cosineSimilarities.contentEquals(other.cosineSimilarities)) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 * result + hash, using the same fields that equals checks,
        // and overflow just wraps.
        var result = vadScore.hashCode()
        result = 31 * result + timeStampSystemMs.hashCode()
        result = 31 * result + timeStampSamplesMs.hashCode()
        result = 31 * result + stopTimeStampSamplesMs.hashCode()
        result = 31 * result + sessionId.hashCode()
        // contentHashCode matches contentEquals, so records with equal arrays hash alike.
        result = 31 * result + classifierScore.contentHashCode()
        result = 31 * result + classEncoding.contentHashCode()
        result = 31 * result + cosineSimilarities.contentHashCode()
        return result
    }
}
