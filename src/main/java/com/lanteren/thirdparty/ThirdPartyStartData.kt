package com.lanteren.thirdparty

import kotlinx.serialization.Serializable

/**
 * Marker interface for the start data of a third party app.
 */
@Serializable
sealed interface ThirdPartyStartData
