package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

/**
 * Implement EddyStone Beacon Data model for UUID.
 * Each UUID beacon has 2 identifiers: namespace-ID & instance-ID.
 */
@Serializable
data class EddyStoneUuidBeacon(val nameSpaceID: EddyStoneNameSpaceID, val instanceId: EddyStoneInstanceID): EddyStoneBeacon()
