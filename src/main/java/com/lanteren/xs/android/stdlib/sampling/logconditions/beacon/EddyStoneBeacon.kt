package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * Defines the top level sealed class of EddyStone beacons.
 */
@Serializable
sealed class EddyStoneBeacon : BeaconData()
