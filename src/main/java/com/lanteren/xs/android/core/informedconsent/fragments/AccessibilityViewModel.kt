/*
 * Holds the accessibility permission as Compose state, starting from the constructor value,
 * alongside fixed HTML.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class AccessibilityViewModel(hasAccessibilityPermission: Boolean, val html: String) : ViewModel() {
    val permissionState = mutableStateOf(hasAccessibilityPermission)
}
