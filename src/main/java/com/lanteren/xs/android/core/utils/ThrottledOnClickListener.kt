/*
 * Wraps a click callback so clicks on the same view within one second of the previous click are
 * dropped.
 */
package com.lanteren.xs.android.core.utils

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

class ThrottledOnClickListener(private val onClick: ((View) -> Unit))
    : View.OnClickListener {
    /**
     * A WeakHashMap keyed by view lets entries disappear once their views are garbage-collected.
     */
    private val lastClickMap: MutableMap<View, Long> = WeakHashMap()

    companion object {
        // Minimum time in ms between two handled clicks on the same view
        private const val minimumInterval = 1000L
    }

    override fun onClick(clickedView: View) {
        val previousClickTimestamp = lastClickMap[clickedView]
        val currentClickTimestamp = SystemClock.uptimeMillis()

        // The time is stored even for dropped clicks, so clicks every 600 ms after the first keep
        // being ignored.
        lastClickMap[clickedView] = currentClickTimestamp
        if (previousClickTimestamp == null
                || currentClickTimestamp - previousClickTimestamp > minimumInterval) {
            onClick.invoke(clickedView)
        }
    }
}
