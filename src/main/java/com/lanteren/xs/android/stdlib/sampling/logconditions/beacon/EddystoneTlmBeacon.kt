/*
 * Serializable subtype of EddyStoneBeacon that adds no fields of its own.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

@Serializable
class EddystoneTlmBeacon : EddyStoneBeacon()
