/*
 * Serializable setup data for an audio session that writes its own value methods. equals compares
 * all five constructor properties, hashCode folds the same five, and toString prints them, so
 * equal instances always hash alike. shouldReset is fixed at false and is left out of all three.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
class AudioSensInitialData(
    val sessionId: String,
    val classifierRateInSamples: Int,
    val modelInputSizeInSamples: Int,
    val useModelDefaults: Boolean,
    val speakerTrainingConfig: SpeakerTrainingConfig
) : ThirdPartyInitialData {
    override val shouldReset: Boolean get() = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Demands the exact same runtime class, so a subclass instance is never equal to this one.
        if (other == null || this::class != other::class) return false

        other as AudioSensInitialData

        if (classifierRateInSamples != other.classifierRateInSamples) return false
        if (modelInputSizeInSamples != other.modelInputSizeInSamples) return false
        if (useModelDefaults != other.useModelDefaults) return false
        if (sessionId != other.sessionId) return false
        if (speakerTrainingConfig != other.speakerTrainingConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field: rate 2 and input size 3 give 31*2+3
        // = 65 before the rest are folded in.
        var result = classifierRateInSamples
        result = 31 * result + modelInputSizeInSamples
        result = 31 * result + useModelDefaults.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + speakerTrainingConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioSensInitialData(sessionId='$sessionId', " +
                "classifierRateInSamples=$classifierRateInSamples, " +
                "modelInputSizeInSamples=$modelInputSizeInSamples, " +
                "useModelDefaults=$useModelDefaults, " +
                "speakerTrainingConfig=$speakerTrainingConfig)"
    }
}
