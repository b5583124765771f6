/*
 * Wraps the instance part of an Eddystone UUID beacon as a byte identifier backed by the
 * constructor array.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
class EddyStoneInstanceID(private val instanceId: ByteArray): ByteArrayIdentifier() {
    override val byteArray: ByteArray
        get() = instanceId
    override val explicitSize: Int
        get() = 6

    init {
        // A 5-byte array throws IllegalArgumentException here.
        require(byteArray.size == explicitSize) { "Namespace ID must be exactly $explicitSize bytes." }

    }
}
