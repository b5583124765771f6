package com.lanteren.xs.android.core.informedconsent

import android.content.pm.PackageManager
import android.os.PowerManager
import android.widget.CheckBox
import androidx.navigation.fragment.NavHostFragment
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.services.SamplingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class InformedConsentActivityTest {

    /** Starting the study opens the consent; through the pages the study asks for, accepted, sampling runs. */
    @Test
    fun acceptingTheConsentStartsSampling() {
        Screens.track()
        val app = Screens.prepareStudy()
        // The participant grants what the permission page asks for
        Screens.grantAll(app)
        app.startSampling()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(InformedConsentActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(InformedConsentActivity::class.java, intent).setup().get()
        Screens.idle()
        val navController = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController
        val pages = mutableListOf<CharSequence?>()
        val finish = app.getString(R.string.finish_content_description)
        for (i in 0 until 12) {
            if (activity.isFinishing) break
            pages += navController.currentDestination?.label ?: navController.currentDestination?.id.toString()
            Screens.click(if (finish in Screens.texts()) finish else app.getString(R.string.next))
        }
        val unchecked = Screens.views(activity.window.decorView, CheckBox::class.java).filter { it.isShown && !it.isChecked }.map { it.text }
        assertTrue("$pages $unchecked", activity.isFinishing)
        assertTrue(InformedConsentRepository().isInformedConsentAccepted())
        assertTrue(app.isSamplingRunning)
        assertEquals(SamplingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
