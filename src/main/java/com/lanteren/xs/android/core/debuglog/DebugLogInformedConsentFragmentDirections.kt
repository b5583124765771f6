/*
 * Builds the argument-free navigation directions used to leave the consent step.
 */
package com.lanteren.xs.android.core.debuglog

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lanteren.xs.android.core.R

class DebugLogInformedConsentFragmentDirections private constructor() {
    companion object {
        fun nextAction(): NavDirections = ActionOnlyNavDirections(actionId = R.id.next_action)
    }
}
