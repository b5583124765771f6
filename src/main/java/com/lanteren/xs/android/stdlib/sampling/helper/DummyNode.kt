/*
 * Passes each source state straight through as its own state, with no setup or teardown work.
 */
package com.lanteren.xs.android.stdlib.sampling.helper

import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Helper

class DummyNode : Helper() {
	override fun init() {
	}

	override fun destroy() {
	}

	override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
		setState(sourceState)
	}
}
