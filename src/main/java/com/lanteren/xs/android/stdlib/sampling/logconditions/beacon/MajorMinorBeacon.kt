/*
 * Sealed serializable base for beacons identified by a UUID plus major and minor numbers, which
 * each subtype such as IBeacon overrides.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@OptIn(ExperimentalUuidApi::class)
@Serializable
sealed class MajorMinorBeacon : BeaconData() {
    abstract val uuid: Uuid
    abstract val major: Int
    abstract val minor: Int
}
