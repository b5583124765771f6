package com.lanteren.xs.android.core.application

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.preference.PreferenceManager
import com.lanteren.xs.android.core.Screens
import com.lanteren.xs.android.core.database.model.StudyWarning.WarningType
import com.lanteren.xs.android.core.database.model.repository.InformedConsentRepository
import com.lanteren.xs.android.core.database.model.repository.StudyWarningRepository
import com.lanteren.xs.android.core.di.getFromDatabaseScope
import com.lanteren.xs.android.core.receiver.RemoteControlReceiver
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.sampling.variables.Variables
import com.lanteren.xs.android.core.services.SamplingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * The broadcasts the app listens to, sent as the system or another app sends them.
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastReceiversTest {
    private val app = RuntimeEnvironment.getApplication() as lanterenXS

    private fun send(action: String) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun warningsComeWhileTheirCheckFailsAndGoOnceItPasses() {
        val warnings = getFromDatabaseScope(StudyWarningRepository::class.java)
        val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("permissions", permissions.joinToString(";")).commit()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(true) }
        val cases = listOf(
            Triple(WarningType.DND, NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED) { bad: Boolean ->
                notifications.setInterruptionFilter(if (bad) NotificationManager.INTERRUPTION_FILTER_NONE else NotificationManager.INTERRUPTION_FILTER_ALL)
            },
            Triple(WarningType.LOCATION_DISABLED, LocationManager.PROVIDERS_CHANGED_ACTION) { bad: Boolean -> location.setLocationEnabled(!bad) },
            Triple(WarningType.PERMISSION_REVOKEN, "com.lanteren.xs.android.PERMISSIONS_CHANGED") { bad: Boolean ->
                if (bad) shadowOf(app).denyPermissions(Manifest.permission.CAMERA) else shadowOf(app).grantPermissions(*permissions.toTypedArray())
            },
            Triple(WarningType.BLUETOOTH_DEACTIVATED, BluetoothAdapter.ACTION_STATE_CHANGED) { bad: Boolean ->
                bluetooth.setState(if (bad) BluetoothAdapter.STATE_OFF else BluetoothAdapter.STATE_ON)
            })
        for ((type, action, make) in cases) {
            make(true)
            send(action)
            assertEquals(type.name, true, warnings.getStudyWarningForType(type) != null)
            make(false)
            send(action)
            assertEquals(type.name, false, warnings.getStudyWarningForType(type) != null)
        }
    }

    /** A card is put in: the study's removable storage is the card that holds the app's folder, not the phone's storage. */
    @Test
    fun aMountedCardIsTheRemovableStorage() {
        val onCard = app.getExternalFilesDirs(null).single()   // this host's one storage, taken for a card
        ShadowEnvironment.setExternalStorageRemovable(onCard, true)
        ShadowEnvironment.setExternalStorageState(onCard, Environment.MEDIA_MOUNTED)
        val dir = Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", "")
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(onCard)).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(onCard.absolutePath.substringBefore("/Android/"), dir.value)
        Variables.getInstance().clear()
    }

    /**
     * Another app starts and stops the sampling of a prepared study whose consent is given; a time change restarts it;
     * a reboot reaches the app.
     */
    @Test
    fun anotherAppStartsAndStopsSampling() {
        Screens.prepareStudy()
        InformedConsentRepository().setInformedConsent(true)
        Screens.grantAll(app)
        send(RemoteControlReceiver.START_SAMPLING_ACTION)
        assertTrue(app.isSamplingRunning)
        assertEquals(SamplingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // as after a reboot, so that the plan's times follow the new clock
        send(Intent.ACTION_TIME_CHANGED)
        assertEquals(SamplingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(SamplingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(app.isSamplingRunning)
        send(RemoteControlReceiver.STOP_SAMPLING_ACTION)
        assertFalse(app.isSamplingRunning)
        // the pause sticks: the next start of the app (bootComplete) does not resume sampling
        assertFalse(app.wasSamplingRunning())
        // after a reboot the system starts the app, whose onCreate restarts sampling that ran, through a receiver of BOOT_COMPLETED
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)
        assertTrue(app.packageManager.queryBroadcastReceivers(boot, 0).isNotEmpty() && Manifest.permission.RECEIVE_BOOT_COMPLETED in
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }
}
