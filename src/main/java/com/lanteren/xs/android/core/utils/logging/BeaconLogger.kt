/*
 * Adapts the beacon library's Logger interface onto Timber: every overload maps to an Android
 * priority and calls the private log helper, which picks the Timber call with or without a
 * throwable. Error, info and warning calls always pass through, while debug and verbose calls are
 * dropped unless isDebug is true. The tag argument of each overload is never used.
 */
package com.lanteren.xs.android.core.utils.logging

import android.util.Log
import org.altbeacon.beacon.logging.Logger
import timber.log.Timber

class BeaconLogger(private val isDebug: Boolean = false) : Logger {
    /**
     * Spreads args back into a vararg so Timber formats the message with them, e.g. message "%d
     * beacons" with args [3] becomes "3 beacons".
     */
    private fun log(priority: Int, throwable: Throwable?, message: String, args: Array<out Any?>) {
        if (throwable != null) {
            Timber.log(priority, throwable, message, *args)
        } else {
            Timber.log(priority, message, *args)
        }
    }

    override fun d(tag: String, message: String, vararg args: Any?) {
        // Debug and verbose output is gated by isDebug, which defaults to false.
        if (isDebug) {
            log(Log.DEBUG, null, message, args)
        }
    }

    override fun e(tag: String, message: String, vararg args: Any?) {
        log(Log.ERROR, null, message, args)
    }

    override fun i(tag: String, message: String, vararg args: Any?) {
        log(Log.INFO, null, message, args)
    }

    override fun v(tag: String, message: String, vararg args: Any?) {
        if (isDebug) {
            log(Log.VERBOSE, null, message, args)
        }
    }

    override fun w(tag: String, message: String, vararg args: Any?) {
        log(Log.WARN, null, message, args)
    }

    override fun e(throwable: Throwable, tag: String, message: String, vararg args: Any?) {
        log(Log.ERROR, throwable, message, args)
    }

    override fun i(throwable: Throwable, tag: String, message: String, vararg args: Any?) {
        log(Log.INFO, throwable, message, args)
    }

    override fun w(throwable: Throwable, tag: String, message: String, vararg args: Any?) {
        log(Log.WARN, throwable, message, args)
    }

    override fun d(throwable: Throwable, tag: String, message: String, vararg args: Any?) {
        if (isDebug) {
            log(Log.DEBUG, throwable, message, args)
        }
    }

    override fun v(throwable: Throwable, tag: String, message: String, vararg args: Any?) {
        if (isDebug) {
            log(Log.VERBOSE, throwable, message, args)
        }
    }
}
