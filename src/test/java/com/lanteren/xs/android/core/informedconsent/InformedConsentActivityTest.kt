/*
 * Walks the informed-consent flow the way a participant would. Each test prepares a study, grants
 * permissions and calls startSampling. It then builds the consent activity from the intent that
 * call started and clicks through the pages by visible button text. The NavHostFragment's
 * controller tells which page is showing. Acceptance is checked through InformedConsentRepository,
 * the app's sampling state or the activity finishing. Further tests add a companion app, an
 * SD-card folder picker, the revoked-permissions screen and a Bluetooth sensor whose heart rates
 * drive a condition.
 */
package com.lanteren.xs.android.core.informedconsent

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import com.dd.CircularProgressButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.lanteren.movisensgattlib.LanterenCharacteristics
import com.lanteren.movisensgattlib.attributes.AgeFloat
import com.lanteren.movisensgattlib.attributes.HrMeanBuffered
import com.lanteren.movisensgattlib.attributes.HrMeanData
import com.lanteren.smartgattlib.attributes.EnumGender
import com.lanteren.smartgattlib.attributes.Gender
import com.lanteren.smartgattlib.attributes.Height
import com.lanteren.smartgattlib.attributes.Weight
import com.lanteren.standin.StandInRxBleClient
import com.lanteren.xs.android.core.ParticipantPathTest
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.database.model.algorithm.repository.LanterenSensorRepository
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivity
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentRevokedPermissionsActivity
import com.lanteren.xs.android.core.sampling.TestStudy
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.services.SamplingService
import com.lanteren.xs.android.core.services.SamplingServiceTest
import com.lanteren.xs.android.core.utils.rest.RestClient
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.logconditions.LogLanterenSensorDisconnects
import com.lanteren.xs.triggeralgorithm.AlgorithmFeed
import com.polidea.rxandroidble2.RxBleClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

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
        // Before consent is accepted, startSampling's first launch is the consent activity. Its
        // intent is reused below, so the activity gets whatever extras the app put on it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(InformedConsentActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(InformedConsentActivity::class.java, intent).setup().get()
        // Posted work runs here, so the first page is in place before the nav controller is read.
        Screens.idle()
        val navController = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController
        val pages = mutableListOf<CharSequence?>()
        val finish = app.getString(R.string.finish_content_description)
        // Twelve is an upper bound, not the expected page count. The loop stops as soon as the
        // activity finishes, and each visited page's label (or its id when it has no label) is
        // recorded for the failure message.
        for (i in 0 until 12) {
            if (activity.isFinishing) break
            pages += navController.currentDestination?.label ?: navController.currentDestination?.id.toString()
            // The last page shows Finish where the others show Next, so the button to press is
            // chosen from the texts on screen.
            Screens.click(if (finish in Screens.texts()) finish else app.getString(R.string.next))
        }
        // Shown, unticked checkboxes are listed in the failure message beside the pages reached,
        // so a flow that stops on a required box names it.
        val unchecked = Screens.views(activity.window.decorView, CheckBox::class.java).filter { it.isShown && !it.isChecked }.map { it.text }
        assertTrue("$pages $unchecked", activity.isFinishing)
        assertTrue(InformedConsentRepository().isInformedConsentAccepted())
        assertTrue(app.isSamplingRunning)
        // Accepting the consent must make SamplingService the next service the app starts.
        assertEquals(SamplingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    /**
     * A study with a companion app: the consent names it, and its page lets Next on only when the app is installed
     * (from Play Store) and has answered its permission request; it is the last page, also after a restart of the consent.
     */
    @Test
    fun companionAppPageWaitsForInstallAndPermission() {
        Screens.track()
        val app = lanterenXS.getInstance()
        app.couple()
        // Coupling keeps who the participant is; the companion's session is study and participant
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("proband_info", Gson().toJson(RestClient.ProbandInfo("a", "r", null, "9", "1"))).commit()
        // Node 2, a LogAudioSens log condition under the root, is what gives this study a
        // companion-app page.
        TestStudy.populate(TestStudy.node(2, "logconditions.LogAudioSens"), TestStudy.edge(1, 2))
        app.prepare()
        Screens.grantAll(app)
        app.startSampling()
        val controller = Robolectric.buildActivity(InformedConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        Screens.idle()
        val navController = controller.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single().navController
        val companion = app.getString(R.string.third_party_audio_sens_name)
        val next = app.getString(R.string.next)
        // At most eight Next clicks to reach the companion page; the assertion after the loop
        // fails if it was never reached.
        for (i in 0 until 8) {
            if (navController.currentDestination?.id == R.id.thirdPartyAppFragment) break
            Screens.click(next)
        }
        assertEquals(R.id.thirdPartyAppFragment, navController.currentDestination?.id)
        assertTrue(Screens.texts().toString(), Screens.texts().any { companion in it })
        // Neither installed nor asked: Next stays
        Screens.click(next)
        assertEquals(R.id.thirdPartyAppFragment, navController.currentDestination?.id)

        // The first box opens the companion's Play Store listing. The install itself is then
        // registered on the shadow package manager.
        Screens.check(0)
        assertEquals("https://play.google.com/store/apps/details?id=com.lanteren.audiosens", shadowOf(app).nextStartedActivity.dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.lanteren.audiosens" })
        // Android destroyed the consent while the participant was in Play Store; it comes back on the companion's page
        val saved = Bundle()
        // pause, saveInstanceState, stop and destroy run in the order Android uses when it
        // reclaims a backgrounded activity. setup(saved) restores from that Bundle, so the page
        // shown must come from saved state, not from the start of the graph.
        controller.pause().saveInstanceState(saved).stop().destroy()
        val back = Robolectric.buildActivity(InformedConsentActivity::class.java, controller.intent).setup(saved)
        // The second box sends the permission request to the companion as an explicit activity
        // started for result. That request is read from the restored activity, not the destroyed
        // one.
        Screens.check(1)
        val request = shadowOf(back.get()).nextStartedActivityForResult.intent
        assertEquals("com.lanteren.audiosens.MainActivity", request.component!!.className)
        assertTrue(request.getStringExtra("Data")!!.contains("\"9_1\""))
        // RESULT_OK is delivered against the same request intent. The pause and resume that follow
        // run the page's lifecycle again before Next is pressed.
        shadowOf(back.get()).receiveResult(request, Activity.RESULT_OK, null)
        back.pause().resume()

        // the companion was the last page: Next ends the consent
        Screens.click(next)
        assertTrue(back.get().isFinishing)
        assertTrue(InformedConsentRepository().isInformedConsentAccepted())
    }

    /**
     * A study logging the apps used: the SD-card folder picked from the permission page is stored (the page shows its box
     * below Android 10 with a card, this host runs 15: the test presses the hidden box); the accessibility page's Skip goes on.
     */
    @Test
    fun permissionAndAccessibilityPagesGoOn() {
        Screens.track()
        val app = lanterenXS.getInstance()
        app.couple()
        // An AppUsedTrigger under the root gives this study the storage permission page and the
        // accessibility page.
        TestStudy.populate(TestStudy.node(2, "triggers.AppUsedTrigger"), TestStudy.edge(1, 2))
        app.prepare()
        Screens.grantAll(app)
        app.startSampling()
        val activity = Robolectric.buildActivity(InformedConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        Screens.idle()
        val navHost = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        // At most four Next clicks to reach the permission page.
        for (i in 0 until 4) {
            if (navHost.navController.currentDestination?.id == R.id.permissionFragment) break
            Screens.click(app.getString(R.string.next))
        }
        // The box is hidden on this host, so it is taken by id from the view of the page now on
        // top of the nav host.
        navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<CheckBox>(R.id.grantRemovableStorage)!!
            .apply { isPressed = true }.performClick()
        // Confirming the dialog the box opens is what leads to the folder picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        val folder = "content://com.android.externalstorage.documents/tree/1234-5678%3A"
        // Started activities are taken one by one until the document-tree picker appears, skipping
        // any other launches queued before it. The sequence ends at null, and first() then throws
        // if no picker was started.
        val picker = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.first { it.action == Intent.ACTION_OPEN_DOCUMENT_TREE }
        // The tree URI returned as the picker's result must be stored unchanged in
        // REMOVABLE_STORAGE_DIR.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse(folder)))
        assertEquals(folder, Variables.getInstance().get("REMOVABLE_STORAGE_DIR")?.value)

        Screens.click(app.getString(R.string.next))
        assertEquals(R.id.accessibilityPermissionFragment, navHost.navController.currentDestination?.id)
        Screens.click(app.getString(R.string.accessibility_service_skip))
        assertTrue(activity.isFinishing)
    }

    /** Permissions revoked after the consent, nothing else needed: the screen's one page reads Finish and finishes. */
    @Test
    fun revokedPermissionsScreenFinishesOnItsOnePage() {
        Screens.track()
        val app = lanterenXS.getInstance()
        Screens.grantAll(app)
        // as the permission warning starts it (StudyWarning.action)
        val intent = Intent(app, InformedConsentRevokedPermissionsActivity::class.java)
            .putExtra("permissions", arrayOf(Manifest.permission.CAMERA)).putExtra("KEY_THIRD_PARTY_APPS_ERROR", "[]")
        val activity = Robolectric.buildActivity(InformedConsentRevokedPermissionsActivity::class.java, intent).setup().get()
        Screens.click(app.getString(R.string.finish_content_description))
        assertTrue(activity.isFinishing)
    }

    /**
     * A study with a heart-rate condition and a MET level condition: the consent's sensor pages find the stand-in
     * sensor (the host's RxBleClient gives it), check it and write the participant's values to it; accepted,
     * sampling connects the sensor, its heart rates above 105 turn the condition true and its disconnect is logged.
     */
    @Test
    fun sensorPagesCoupleTheSensorWhoseHeartRatesReachTheCondition() {
        UnisensLogger.deleteLog()   // a dataset an earlier test of this process began stands in that test's deleted folder
        Screens.track()
        val app = lanterenXS.getInstance()
        app.couple()
        // Node 2 compares HrMean greater than 105 with temporalValue 2 and leads to node 5, a
        // ChangeVariableAction on hr. Nodes 3 and 4, also under the root, add the MET level page
        // and the sensor connection log.
        TestStudy.populate(TestStudy.node(2, "conditions.LanterenSensorValueCondition", "characteristicString", "HrMean",
                "logicalOperatorString", "greater", "firstCompareValue", "105", "temporalValue", "2")
                + TestStudy.node(3, "conditions.MetLevelCondition") + TestStudy.node(4, "logconditions.LogLanterenSensorDisconnects")
                + TestStudy.node(5, "actions.ChangeVariableAction", "variable", "hr"),
            TestStudy.edge(1, 2) + TestStudy.edge(1, 3) + TestStudy.edge(1, 4) + TestStudy.edge(2, 5))
        app.prepare()
        Screens.grantAll(app)
        // Bluetooth is switched on in the shadow adapter before sampling starts, since the sensor
        // pages scan for devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.startSampling()
        val activity = Robolectric.buildActivity(InformedConsentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = activity.window.decorView
        // Keeping the client's first sensor lets the test read back the values the pages write to
        // it and push readings to it later.
        val sensor = (RxBleClient.create(app) as StandInRxBleClient).sensors.first()
        for (i in 0 until 6) {
            // The coupling page is recognised by its text, built from the condition's
            // characteristic, operator and threshold, with 105 shown as 105.0.
            if ("Couple HrMean greater 105.0" in Screens.texts()) break
            Screens.click(app.getString(R.string.next))
        }
        // The scan lists the sensor; picked and checked, it is stored with its firmware
        root.findViewById<View>(R.id.select_sensor_layout)!!.performClick()
        Screens.idle()
        Screens.clickView(root, sensor.name)
        // The page's single progress button runs the check. Idling after each click lets the work
        // it posts finish before results are read.
        val check = { Screens.views(root, CircularProgressButton::class.java).single().performClick(); Screens.idle() }
        check()
        // The sensor is stored under algorithm id 2, the condition node's id, together with the
        // firmware read during the check.
        assertEquals("1.15.0", getFromDatabaseScope(LanterenSensorRepository::class.java).getFirstSensorForAlgorithmId(2)?.firmwareVersion)

        // The MET level page: a non-number age is refused; the values given are written to the sensor
        Screens.click(app.getString(R.string.next))
        val input = { tag: String, text: String -> root.findViewWithTag<TextInputEditText>(tag).apply { setText(text) } }
        // A non-number age puts the parse error on the field's TextInputLayout, two parents up
        // from the edit text.
        assertEquals("For input string: \"abc\"", (input("age", "abc").parent.parent as TextInputLayout).error)
        input("age", "30"); input("weight", "70"); input("height", "1.8")
        check()
        // Each characteristic is decoded from the bytes the sensor now holds. Gender reads MALE
        // although none was typed.
        assertEquals(listOf(30.0, 70.0, 1.8, EnumGender.MALE), listOf(AgeFloat(sensor.value(AgeFloat.CHARACTERISTIC)!!).age,
            Weight(sensor.value(Weight.CHARACTERISTIC)!!).weight, Height(sensor.value(Height.CHARACTERISTIC)!!).height,
            Gender(sensor.value(Gender.CHARACTERISTIC)!!).gender))
        ParticipantPathTest.acceptConsent(activity)

        // Android's part: sampling starts; its root starts the Bluetooth service, the disconnect log binds it
        val bluetooth = Robolectric.buildService(BluetoothService::class.java).create()
        // Any bind to BluetoothService is answered with the binder of the service built here, so
        // the disconnect log binds the same instance the test starts below.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), bluetooth.get().onBind(null))
        Robolectric.buildService(SamplingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val isBluetooth = { intent: Intent -> intent.component!!.className == BluetoothService::class.java.name }
        // Waits, up to about five seconds through await, until sampling has started the Bluetooth
        // service and the log condition holds a bound connection.
        SamplingServiceTest.await { shadowOf(app).allStartedServices.any(isBluetooth) && shadowOf(app).boundServiceConnections.any { it is LogLanterenSensorDisconnects } }
        // The queued Bluetooth service start is replayed on the instance built above.
        bluetooth.withIntent(SamplingServiceTest.nextStartedService(app, isBluetooth)).startCommand(0, 1)
        Screens.idle()
        // Each batch holds one HrMeanData per value, timed at consecutive AlgorithmFeed.at
        // positions starting at first. The two batches therefore cover positions 1 to 3 and 4 to 5
        // without overlap.
        val heartRates = { first: Int, values: List<Double> -> sensor.update(LanterenCharacteristics.HR_MEAN_BUFFERED,
            HrMeanBuffered(values.mapIndexed { m, hr -> HrMeanData(0, AlgorithmFeed.at(first + m), 60, hr) })) }
        // 90, 100 and 95 are all at or below 105, so hr stays 0. The next two readings, 110 and
        // 120, both exceed 105 and set it to 1.
        heartRates(1, listOf(90.0, 100.0, 95.0))
        assertEquals("0", Variables.getInstance().get("hr")!!.value)
        heartRates(4, listOf(110.0, 120.0))
        assertEquals("1", Variables.getInstance().get("hr")!!.value)

        // Taking the sensor out of range disconnects it. The event log must then hold exactly a
        // connect entry followed by a disconnect entry.
        sensor.inRange = false
        Screens.idle()
        val log = UnisensLogger.getEventLog("SensorConnectionState").eventEntry
        assertEquals(listOf("${sensor.name} was connected", "${sensor.name} was disconnected"), log.read(0, log.count.toInt()).map { it.comment })
    }
}
