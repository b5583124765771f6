package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * Beacon type AltBeacon
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
data class AltBeacon(
    @Serializable(with = UuidAsStringSerializer::class)
    override val uuid: Uuid,
    override val major: Int,
    override val minor: Int
) :
    MajorMinorBeacon()
