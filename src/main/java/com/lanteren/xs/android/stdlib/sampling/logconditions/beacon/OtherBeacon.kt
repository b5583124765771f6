package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * @param identifierByteList ByteArray entries for identifiers.
 */
@Serializable
data class OtherBeacon(
    val identifierByteList: List<ByteArray>
) : BeaconData()
