/*
 * Holds the Compose state for the debug-log host frame: its title, next-click action and
 * finish-button visibility.
 */
package com.lanteren.xs.android.core.debuglog

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class DebugLogHostActivityViewModel : ViewModel() {
    val title = mutableStateOf("")
    val enableNext = mutableStateOf<(() -> Unit)?>(null)
    val showFinishButton = mutableStateOf(false)

}
