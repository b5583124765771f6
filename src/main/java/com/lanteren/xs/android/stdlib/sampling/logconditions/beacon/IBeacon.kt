/*
 * Holds an iBeacon's UUID, major and minor as a serializable MajorMinorBeacon, with the UUID
 * written as a string through UuidAsStringSerializer.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@OptIn(ExperimentalUuidApi::class)
@Serializable
data class IBeacon(
    @Serializable(UuidAsStringSerializer::class)
    override val uuid: Uuid,
    override val major: Int,
    override val minor: Int
) : MajorMinorBeacon() {
}
