package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

/**
 * @param rollingUuid RollingProximityIdentifier
 */
@OptIn(ExperimentalUuidApi::class)
@Serializable
data class GAENBeacon(
    @Serializable(UuidAsStringSerializer::class)
    val rollingUuid: Uuid
) : BeaconData() {
}
