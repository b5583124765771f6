/*
 * Wraps the namespace part of an Eddystone UUID beacon as a byte identifier backed by the
 * constructor array.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * Implements a ByteArray Identifier Class for the EddyStone beacon.
 */
@Serializable
class EddyStoneNameSpaceID(private val namespaceId: ByteArray): ByteArrayIdentifier() {
    override val byteArray: ByteArray
        get() = namespaceId
    override val explicitSize: Int
        get() = 10

    init {
        // Lengths other than ten, such as 16, throw IllegalArgumentException.
        require(byteArray.size == explicitSize) { "Namespace ID must be exactly $explicitSize bytes." }

    }
}
