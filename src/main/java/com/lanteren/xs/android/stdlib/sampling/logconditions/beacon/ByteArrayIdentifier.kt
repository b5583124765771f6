/*
 * Base for serializable identifiers backed by a byte array; equality and hashing use the array
 * contents, and the text form is the hex string prefixed with 0x.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

import java.util.Arrays

@OptIn(ExperimentalStdlibApi::class)
@Serializable
sealed class ByteArrayIdentifier {
    abstract val byteArray: ByteArray
    abstract val explicitSize: Int

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Subclasses with identical bytes stay unequal because the runtime classes must match;
        // explicitSize plays no part in equality.
        if (javaClass != other?.javaClass) return false

        other as ByteArrayIdentifier

        if (!Arrays.equals(byteArray, other.byteArray)) return false

        return true
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(byteArray)
    }

    override fun toString(): String {
        return "0x" + byteArray.toHexString()
    }
}
