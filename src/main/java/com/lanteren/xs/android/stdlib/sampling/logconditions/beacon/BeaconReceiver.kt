/*
 * Immutable beacon receiver settings, with a callback that takes a list of BeaconData.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class BeaconReceiver(val id: Int, val checkInterval: Int, val scanningInterval: Int, val isAdvertising: Boolean, val callback: (List<BeaconData>) -> Unit)
