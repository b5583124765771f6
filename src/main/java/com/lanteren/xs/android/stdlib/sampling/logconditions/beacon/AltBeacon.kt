package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

import sh.b_2

/**
 * Beacon type AltBeacon
 */
@Serializable
data class AltBeacon(
    @Serializable(with = UuidAsStringSerializer::class)
    override val uuid: b_2,
    override val major: Int,
    override val minor: Int
) :
    MajorMinorBeacon()
