package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * Defines an EddyStone beacon that holds a URL.
 * Assumes the URL is already in proper format.
 */
@Serializable
data class EddyStoneUrlBeacon(val url: String): EddyStoneBeacon()
