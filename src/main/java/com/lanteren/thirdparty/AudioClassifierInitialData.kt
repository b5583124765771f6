/*
 * Serializable initial data for the audio classifier with no fields, so any two instances compare
 * equal and share one hash code.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
class AudioClassifierInitialData : ThirdPartyInitialData {

    override val shouldReset: Boolean get() = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match rather than an is-check, so subclass instances never compare equal.
        if (other == null || this::class != other::class) return false

        other as AudioClassifierInitialData

        return shouldReset == other.shouldReset
    }

    override fun hashCode(): Int {
        return shouldReset.hashCode()
    }
}
