package com.lanteren.xs.android.core.informedconsent

import android.app.Activity
import android.content.pm.PackageInfo
import android.widget.CheckBox
import androidx.preference.PreferenceManager
import androidx.navigation.fragment.NavHostFragment
import com.lanteren.xs.android.core.ParticipantPathTest
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.sampling.TestStudy
import com.lanteren.xs.android.core.services.SamplingService
import com.lanteren.xs.android.core.utils.rest.RestClient
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

    /**
     * A study with a companion app: the consent names it, and its page lets Next on only when the app is installed
     * (from Play Store) and has answered its permission request.
     */
    @Test
    fun companionAppPageWaitsForInstallAndPermission() {
        Screens.track()
        val app = lanterenXS.getInstance()
        app.couple()
        // Coupling keeps who the participant is; the companion's session is study and participant
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("proband_info", Gson().toJson(RestClient.ProbandInfo("a", "r", null, "9", "1"))).commit()
        TestStudy.populate(TestStudy.node(2, "logconditions.LogAudioSens"), TestStudy.edge(1, 2))
        app.prepare()
        Screens.grantAll(app)
        app.startSampling()
        val controller = Robolectric.buildActivity(InformedConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        Screens.idle()
        val navController = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController
        val companion = app.getString(R.string.third_party_audio_sens_name)
        val next = app.getString(R.string.next)
        for (i in 0 until 8) {
            if (navController.currentDestination?.id == R.id.thirdPartyAppFragment) break
            Screens.click(next)
        }
        assertEquals(R.id.thirdPartyAppFragment, navController.currentDestination?.id)
        assertTrue(Screens.texts().toString(), Screens.texts().any { companion in it })
        // Neither installed nor asked: Next stays
        Screens.click(next)
        assertEquals(R.id.thirdPartyAppFragment, navController.currentDestination?.id)

        Screens.check(0)
        assertEquals("https://play.google.com/store/apps/details?id=com.lanteren.audiosens", shadowOf(app).nextStartedActivity.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.lanteren.audiosens" })
        controller.pause().stop().restart().start().resume()
        Screens.check(1)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.lanteren.audiosens.MainActivity", request.component!!.className)
        assertTrue(request.getStringExtra("Data")!!.contains("\"9_1\""))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        controller.pause().resume()

        ParticipantPathTest.acceptConsent(activity)
        assertTrue(InformedConsentRepository().isInformedConsentAccepted())
    }
}
