package com.lanteren.xs.android.core.activities

import android.content.ComponentName
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.appintro.LanterenAppIntro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenActivityTest {

    /** The home screen of a prepared study that does not run yet, and where its menu leads. */
    @Test
    fun showsTheStudyStateAndRoutesItsMenu() {
        Screens.track()
        val app = Screens.prepareStudy()
        // No sensor study: the Bluetooth service does not run, so binding it without BIND_AUTO_CREATE finds nothing
        shadowOf(app).declareComponentUnbindable(ComponentName(app, BluetoothService::class.java))
        val activity = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        assertTrue(Screens.texts().contains(app.getString(R.string.study_not_running_cardview)))

        val menu = app.getString(R.string.menu_content_description)
        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_imprint))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(DisplayWebPageActivity::class.java.name, page.component!!.className)
        assertEquals(DisplayWebPageActivity.IMPRINT_URL, page.getStringExtra(DisplayWebPageActivity.URL))

        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_control_study))
        assertEquals(ControlServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_intro_start))
        val intro = shadowOf(activity).nextStartedActivity
        assertEquals(LanterenAppIntro::class.java.name, intro.component!!.className)
        assertTrue(intro.getBooleanExtra("MANUAL_START", false))
    }
}
