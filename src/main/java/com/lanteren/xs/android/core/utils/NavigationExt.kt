package com.lanteren.xs.android.core.utils

import android.os.Bundle

import androidx.fragment.app.FragmentManager

import kotlin.properties.Delegates

import androidx.navigation.NavController

/**
 * Navigates back and passes [bundle] to the first fragment of [fragmentManager] once its back stack has changed.
 */
fun NavController.navigateBackWithResult(fragmentManager: FragmentManager, bundle: Bundle) {
    // Delegated so the listener lambda can pass itself on for removal after it fires.
    var backStackListener: FragmentManager.OnBackStackChangedListener by Delegates.notNull()

    backStackListener = FragmentManager.OnBackStackChangedListener {
        dispatchNavigationResult(fragmentManager, bundle, backStackListener)
    }

    fragmentManager.addOnBackStackChangedListener(backStackListener)

    // Triggered only after the listener is registered, so the back stack change is not missed.
    popBackStack()
}

internal fun dispatchNavigationResult(
        fragmentManager: FragmentManager,
        resultBundle: Bundle,
        listener: FragmentManager.OnBackStackChangedListener
) {
    // Assumes the fragment at index 0 is the one to receive the result and implements
    // NavigationResultInterface; otherwise the cast throws.
    val fragment = fragmentManager.fragments[0]

    (fragment as NavigationResultInterface).onNavigationResult(resultBundle)

    // delete listener from list of interested BackStack listeners after NavigationResult has been sent to entry fragment
    fragmentManager.removeOnBackStackChangedListener(listener)
}
