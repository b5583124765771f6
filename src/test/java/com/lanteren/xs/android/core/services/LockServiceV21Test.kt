/*
 * Feeds window-state events to the accessibility service on a worker thread and watches which
 * activities the application starts in response. A RootNode set to lock apps, with one allowed and
 * one disallowed package, is initialised and switched on. An allowed app must start nothing, and a
 * disallowed one must bring the study app's package to the front. Once LockEnabledEvent(false) is
 * posted on EventBus, no app starts anything.
 */
package com.lanteren.xs.android.core.services

import android.view.accessibility.AccessibilityEvent
import com.lanteren.xs.android.core.appdetection.LockEnabledEvent
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.stdlib.sampling.conditions.RootNode
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * A study that locks other apps: the accessibility service reports each app coming to the front, and the
 * study's root node brings the study app back for an app the study does not allow.
 */
@RunWith(RobolectricTestRunner::class)
class LockServiceV21Test {
    private val app = RuntimeEnvironment.getApplication() as lanterenXS
    /**
     * The service is created once per test instance, before the root node exists.
     */
    private val service = Robolectric.buildService(LockServiceV21::class.java).create().get()

    // the service's events reach the root node on a background thread, where they are handled at once
    private fun comesToFront(packageName: String) = thread {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            this.packageName = packageName
            className = "$packageName.MainActivity"
        })
    }.join()

    @Test
    fun disallowedAppsBringTheStudyBackWhileLockingIsOn() {
        val root = RootNode().apply { context = app; lockApps = true; allowedApps = "org.example.notes"; disallowedApps = "com.lanteren.game" }
        root.init()
        // A true source state switches the root node on; the test switches it off the same way at
        // the end.
        root.onSourceStateChanged(null, true)
        val started = shadowOf(app)

        comesToFront("org.example.notes")
        assertNull(started.nextStartedActivity)
        comesToFront("com.lanteren.game")
        assertEquals(app.packageName, started.nextStartedActivity.component!!.packageName)

        EventBus.getDefault().post(LockEnabledEvent(false))
        // This package is in neither list, yet nothing may start because locking is now off.
        comesToFront("org.example.game")
        assertNull(started.nextStartedActivity)
        root.onSourceStateChanged(null, false)
    }
}
