/*
 * Declares a flow node exposing a third-party description, whose initial data is T or a subtype,
 * together with start data of type S.
 */
package com.lanteren.xs.android.stdlib.sampling.helper

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.thirdparty.ThirdPartyStartData
import com.lanteren.xs.android.core.sampling.IFlowNode

interface IThirdPartyAppFlowNode<T : ThirdPartyInitialData, S : ThirdPartyStartData> : IFlowNode {
	val description: ThirdPartyDescription<out T>
	val thirdPartyStartData: S
}
