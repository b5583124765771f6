/*
 * Decodes a JSON array into ThirdPartyDescription entries with ThirdPartyInitialData payloads,
 * using the default kotlinx Json settings.
 */
package com.lanteren.xs.android.core.utils

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Suppress("ArrayInDataClass")
object JavaKotlinxJsonUtil {

    @Suppress("RequireUpperBoundDeclarationViaASubclassWhereApplicable")
    fun decodeThirdPartyApps(
        json: String
    ): List<ThirdPartyDescription<out ThirdPartyInitialData>> {
        val thep = ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())
        Json.Default.serializersModule

        // The decoded list's element type is exactly ThirdPartyDescription<ThirdPartyInitialData>;
        // the cast only widens it to the out-projection.
        return (@Suppress("UNCHECKED_CAST") Json.Default.decodeFromString(
            ListSerializer(thep),
            json
        ) as List<ThirdPartyDescription<out ThirdPartyInitialData>>)
    }
}
