/*
 * Robolectric tests that drive HomeScreenActivity through the Screens helpers. Each test calls
 * Screens.track() before building the activity. It then sets up study state (a prepared study, a
 * plan run through TestStudy, or a coupled sensor saved in the repository) and reads the visible
 * texts or the intents the activity started. The activity binds BluetoothService, so each test
 * either declares that component unbindable or hands it a binder from a service it really created
 * and started. That choice decides whether any sensor can reach the screen. Menu routing is
 * checked by clicking the menu's content description, then an entry, and then popping the started
 * intent from the activity's shadow.
 */
package com.lanteren.xs.android.core.activities

import android.content.ComponentName
import android.content.Intent
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.EnumMeasurementStatus
import com.lanteren.movisensgattlib.attributes.MeasurementEnabled
import com.lanteren.movisensgattlib.attributes.MeasurementStatus
import com.lanteren.standin.StandInRxBleClient
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.appintro.LanterenAppIntro
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.sampling.TestStudy
import com.lanteren.xs.triggeralgorithm.impl.algorithm.GenericAlgorithm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // setup() takes the activity through create, start and resume, so its cards are laid out
        // before the texts are read. The not-running card is expected because the prepared study
        // has not been started.
        assertTrue(Screens.texts().contains(app.getString(R.string.study_not_running_cardview)))

        val menu = app.getString(R.string.menu_content_description)
        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_imprint))
        // nextStartedActivity removes the oldest started intent from the queue. Each menu entry's
        // intent must therefore be read before the next click, or a later assertion would see an
        // earlier intent.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(DisplayWebPageActivity::class.java.name, page.component!!.className)
        // The imprint page is chosen only by the URL extra; its value must equal the activity's
        // own IMPRINT_URL constant.
        assertEquals(DisplayWebPageActivity.IMPRINT_URL, page.getStringExtra(DisplayWebPageActivity.URL))

        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_control_study))
        assertEquals(ControlServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Screens.click(menu)
        Screens.click(app.getString(R.string.home_screen_activity_menu_intro_start))
        val intro = shadowOf(activity).nextStartedActivity
        assertEquals(LanterenAppIntro::class.java.name, intro.component!!.className)
        // The intro must be told that it was opened by hand. The default passed here is false, so
        // a missing extra fails the assertion.
        assertTrue(intro.getBooleanExtra("MANUAL_START", false))
    }

    /** A one-time button of the plan leaves the home screen once pressed. */
    @Test
    fun oneTimeButtonGoesOncePressed() {
        Screens.track()
        val app = lanterenXS.getInstance()
        // Adds node 2, a triggers.SubjectEventTrigger labelled Once with isOneTimeButton set to
        // true, joins it to node 1 by an edge and runs the plan. The home screen should then show
        // a button with the text Once.
        TestStudy.run(TestStudy.node(2, "triggers.SubjectEventTrigger", "label", "Once", "isOneTimeButton", "true"), TestStudy.edge(1, 2))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, BluetoothService::class.java))
        Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        Screens.click("Once")
        // The shown texts are the assertion message, so a failure prints what stayed on screen.
        assertFalse(Screens.texts().toString(), "Once" in Screens.texts())
    }

    /** A coupled sensor that stopped for good (its storage full) is not listed on the home screen. */
    @Test
    fun stoppedSensorIsNotListed() {
        Screens.track()
        val app = lanterenXS.getInstance()
        val sensor = StandInRxBleClient.create(app).sensors.first()
        // Measurement is disabled and the status set to STOPPED_STORAGE_FULL before the service
        // starts, so the service sees the sensor already stopped.
        sensor.update(LanterenCharacteristics.MEASUREMENT_ENABLED, MeasurementEnabled(false))
        sensor.update(LanterenCharacteristics.MEASUREMENT_STATUS, MeasurementStatus(EnumMeasurementStatus.STOPPED_STORAGE_FULL))
        val algorithm = Algorithm("hr", "Heart rate", GenericAlgorithm::class.java.name, 1, setOf(LanterenCharacteristics.HR_MEAN_BUFFERED.uuid))
        app.dbHelper.algorithmDao.createOrUpdate(algorithm)
        getFromDatabaseScope(LanterenSensorRepository::class.java)
            .saveSensor(LanterenSensor(sensor.name, sensor.macAddress, true, false).apply { firmwareVersion = "1.15.0" }, algorithm)
        // A real BluetoothService is created and started, and its binder is handed to the
        // activity's bind call below. Unlike the other tests, this one needs a running service;
        // otherwise no sensor could appear, and the absence would prove nothing.
        val binder = Robolectric.buildService(BluetoothService::class.java).create().startCommand(0, 1).get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), binder)
        Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        // The sensor's name must be missing even though the sensor is saved as coupled with
        // firmware 1.15.0.
        assertFalse(Screens.texts().toString(), sensor.name in Screens.texts())
    }
}
