/*
 * Converts kotlin.uuid.Uuid values to and from text so that kotlinx.serialization stores them as a
 * primitive string.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalUuidApi::class)
object UuidAsStringSerializer : KSerializer<Uuid> {

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("kotlin.uuid", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Uuid) {
        // toString gives the standard hex-and-dash form, which Uuid.parse reads back.
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Uuid {
        // Uuid.parse throws IllegalArgumentException on text that is not in UUID format, so
        // malformed input makes decoding fail.
        return Uuid.parse(decoder.decodeString())
    }

}
