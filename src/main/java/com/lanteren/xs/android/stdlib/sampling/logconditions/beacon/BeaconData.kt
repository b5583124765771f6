/*
 * Serializable sealed root for beacon data, with an enum naming six beacon kinds.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
sealed class BeaconData {
    enum class BeaconType {
        ALTBEACON, IBEACON, EDDYSTONE_UID, EDDYSTONE_TLM, EDDYSTONE_URL, GAEN
    }
}
