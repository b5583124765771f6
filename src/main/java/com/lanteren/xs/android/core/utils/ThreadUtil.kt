/*
 * Posts a function to the main looper so it runs later on the main thread, logging any Exception
 * instead of letting it propagate.
 */
package com.lanteren.xs.android.core.utils

import android.os.Handler
import android.os.Looper
import timber.log.Timber

object ThreadUtil {
    fun runOnMainThread(function: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            try {
                function()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
