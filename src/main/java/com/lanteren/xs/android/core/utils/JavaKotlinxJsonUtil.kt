package com.lanteren.xs.android.core.utils

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription

import ki.b_2

@Suppress("ArrayInDataClass")
object JavaKotlinxJsonUtil {

    @Suppress("RequireUpperBoundDeclarationViaASubclassWhereApplicable")
    fun decodeThirdPartyApps(
        json: String
    ): List<ThirdPartyDescription<out ThirdPartyInitialData>> {
        val thep = ThirdPartyDescription.serializer(ThirdPartyInitialData.serializer())
        // Called before decoding the list with the serializer built above.
        b_2.d.d()

        // The decoded value is cast unchecked, so a wrong element type only fails when an element
        // is used.
        return (@Suppress("UNCHECKED_CAST") b_2.d.a(
            ji.e_2(thep),
            json
        ) as List<ThirdPartyDescription<out ThirdPartyInitialData>>)
    }
}
