/*
 * A stateless singleton start marker whose toString returns only its name.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
data object AudioSensStartData : ThirdPartyStartData {
    override fun toString(): String {
        return "AudioSensStartData"
    }
}
