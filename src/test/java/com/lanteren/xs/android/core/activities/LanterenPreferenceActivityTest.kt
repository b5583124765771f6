/*
 * Robolectric test of LanterenPreferenceActivity for a participant whose probandInfo is set. After
 * the study is prepared and the activity built, the main looper is idled so the
 * LanterenPreferenceFragment is in place. Its debug_information preference is then clicked, and
 * the started intent must target DebugLogHostActivity.
 */
package com.lanteren.xs.android.core.activities

import androidx.preference.Preference
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity
import com.lanteren.xs.android.core.fragments.LanterenPreferenceFragment
import com.lanteren.xs.android.core.utils.rest.RestClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class LanterenPreferenceActivityTest {

    /** The settings of a coupled participant: its debug entry opens the debug log. */
    @Test
    fun settingsStoreAndLead() {
        Screens.track()
        val app = Screens.prepareStudy()
        // Set before the activity is built, so the settings are created for a participant with a
        // server address.
        app.probandInfo = RestClient.ProbandInfo("token", null, URI("http://127.0.0.1:8080/"), "1", "1")
        val activity = Robolectric.buildActivity(LanterenPreferenceActivity::class.java).setup().get()
        Screens.idle()
        // single() fails if the fragment is missing or added more than once.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<LanterenPreferenceFragment>().single()
        fragment.findPreference<Preference>("debug_information")!!.performClick()
        assertEquals(DebugLogHostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
