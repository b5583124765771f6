/*
 * Holds a serializable description of a third-party app: its names, package and activity names, a
 * permission flag and typed initial data.
 */
package com.lanteren.xs.android.stdlib.sampling.helper

import com.lanteren.thirdparty.ThirdPartyInitialData

import kotlinx.serialization.Serializable

@Serializable
data class ThirdPartyDescription<T: ThirdPartyInitialData>(val thirdPartyName: String, val thirdPartyDescription: String, val thirdPartyPackageName: String, val thirdPartyActivityName: String, val needsPermission: Boolean, val thirdPartyInitialData: T)
