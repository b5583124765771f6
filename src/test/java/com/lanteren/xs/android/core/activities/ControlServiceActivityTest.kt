/*
 * Builds the control screen over a study prepared by Screens.prepareStudy and drives it through
 * its binding's buttons and, for the Compose menu, through Screens' semantics helpers. started
 * removes the next activity the screen has started. waitFor polls for about 5 s, idling between
 * tries, because Start's checks run on their own thread. The steps run in order on one activity:
 * sync, a Start refused because of an old library, a Start accepted, the menu's two entries, then
 * Finish, which uncouples.
 */
package com.lanteren.xs.android.core.activities

import android.content.DialogInterface
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ControlServiceFragmentBinding
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.fragments.ApproveDialogFragment
import com.lanteren.xs.android.core.fragments.ControlServiceFragment
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ControlServiceActivityTest {

    /** Study control of a prepared study: its menu, sync, start (to the informed consent), finish. */
    @Test
    fun controlsThePreparedStudy() {
        // Called before the screen is built, so its Compose roots are recorded.
        Screens.track()
        val app = Screens.prepareStudy()
        val controller = Robolectric.buildActivity(ControlServiceActivity::class.java).setup()
        val activity = controller.get()
        Screens.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ControlServiceFragment>().single()
        val binding = ControlServiceFragmentBinding.bind(fragment.requireView())
        // The message shows the actual text when the study name is not at its end.
        assertTrue(binding.controlStudyId.text.toString(), binding.controlStudyId.text.endsWith("Mood Check"))
        val started = { shadowOf(activity).nextStartedActivity }
        // Start runs on its own thread: waits until what it leads to is there
        fun <T> waitFor(result: () -> T?): T? {
            // Up to 100 rounds of 50 ms; the first non-null result returns straight out of
            // waitFor, otherwise it returns null.
            repeat(100) { Thread.sleep(50); Screens.idle(); result()?.let { return it } }
            return null
        }

        binding.homeBtnSync.performClick()
        // Sync starts its activity at once, so no wait is needed.
        val sync = started()
        assertEquals(CoupleActivity::class.java.name, sync.component!!.className)
        assertTrue(sync.getBooleanExtra("REFRESH", false))

        // A library older than the app's minimum: Start refuses with a toast and its start dialog closes. The participant
        // leaves the screen and comes back once the library is new enough: Start answers again.
        val lib = app.dbHelper.libDao.queryForAll().single()
        // One below the minimum version, so Start must refuse.
        app.dbHelper.libDao.update(lib.apply { version = lanterenXS.MIN_LIB_VERSION - 1 })
        binding.homeBtnStartpause.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.couple_error_old_lib) } }
        // Waits until the latest dialog is no longer showing.
        assertNotNull(waitFor { ShadowDialog.getLatestDialog().takeUnless { it.isShowing } })
        app.dbHelper.libDao.update(lib.apply { version = lanterenXS.MIN_LIB_VERSION })
        // Pausing and resuming is the participant leaving the screen and coming back.
        controller.pause().resume()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the button's throttle

        // Start runs on its own thread; the consent is not given yet, so the informed consent opens.
        binding.homeBtnStartpause.performClick()
        val consent = waitFor(started)
        assertEquals(InformedConsentActivity::class.java.name, consent!!.component!!.className)

        // The last clickable node without a label opens the menu whose entries are clicked next.
        Screens.click(null)
        Screens.click("App info")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        Screens.click(null)
        Screens.click("Debug log")
        assertEquals(DebugLogHostActivity::class.java.name, started().component!!.className)

        binding.homeBtnFinish.performClick()
        Screens.idle()
        // Exactly one approval dialog is expected; single fails otherwise.
        val approve = fragment.childFragmentManager.fragments.filterIsInstance<ApproveDialogFragment>().single()
        (approve.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals(CoupleActivity::class.java.name, started().component!!.className)
        // After approval the app is no longer coupled, and coupling opens again.
        assertFalse(app.isCoupled)
    }
}
