/*
 * Declares a serializable sealed type whose every implementation must expose a shouldReset flag.
 */
package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

@Serializable
sealed interface ThirdPartyInitialData {
    val shouldReset: Boolean
}
