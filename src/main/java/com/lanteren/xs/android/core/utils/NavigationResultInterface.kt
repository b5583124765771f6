/*
 * Callback through which the first fragment receives the result Bundle passed by
 * navigateBackWithResult.
 */
package com.lanteren.xs.android.core.utils

import android.os.Bundle

interface NavigationResultInterface {
    fun onNavigationResult(result: Bundle)
}
