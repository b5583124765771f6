/*
 * Runs a bound Android service that ranges BLE beacons of several layouts and, when any bound
 * receiver asks for it, advertises its own beacon built from the study and proband ids. Receivers
 * register through LocalBeaconBinder, which recomputes the scan periods and the advertising flag
 * and then schedules a start or stop command through AlarmManager. Those alarms come back as
 * intents to onStartCommand, which dispatches on the COMMAND extra. Ranging results collect in
 * beaconSet until a scanned-beacons alarm fires; the whole set then goes to every receiver and is
 * cleared. A check alarm runs BluetoothMedic tests, and unbinding cancels the alarms and stops
 * scanning and advertising.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.database.model.StudyWarning
import com.lanteren.xs.android.core.receiver.WarningsUpdatedEvent
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.PendingIntentUtil

import java.util.concurrent.TimeUnit

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.BeaconTransmitter
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.altbeacon.bluetooth.BluetoothMedic

import timber.log.Timber

class BeaconService : Service() {
    /**
     * Returned from every onBind; its methods change beaconReceivers of this service instance.
     */
    private val mBinder: IBeaconBinder = LocalBeaconBinder()
    private var beaconManager: BeaconManager? = null
    private var region: Region? = null
    private var beaconTransmitter: BeaconTransmitter? = null
    /**
     * Set only after the transmitter reports onStartSuccess and cleared by stopAdvertising;
     * compared against shouldAdvertise to bring advertising in line with what receivers want.
     */
    private var isAdvertising: Boolean = false
    /**
     * True while at least one registered receiver has isAdvertising set; computed in updateValues.
     */
    private var shouldAdvertise: Boolean = false
    private var isDiscovering: Boolean = false
    private var rangeNotifier: RangeNotifier? = null
    private var appleBeaconParser: BeaconParser? = null
    private var gaenBeaconParser: BeaconParser? = null

    /**
     * Defaults in milliseconds, 10 s of scanning and 300 s between scans, the same values
     * updateValues falls back to when no receivers are registered.
     */
    private var scanningInterval: Long = (10 * 1000).toLong()
    private var checkInterval: Long = (60 * 5 * 1000).toLong()

    private val alarmManager: AlarmManager by lazy {
        ContextCompat.getSystemService(applicationContext, AlarmManager::class.java)!!
    }

    /**
     * An empty list is what lets COMMAND_STOP fully shut down ranging, advertising and the check
     * alarm.
     */
    private val beaconReceivers: MutableList<BeaconReceiver> = ArrayList()
    /**
     * Accumulates results across ranging callbacks; the LinkedHashSet drops a beacon equal to one
     * already held and keeps first-seen order.
     */
    private val beaconSet = LinkedHashSet<Beacon>()

    override fun onCreate() {
        Timber.e("OnCreate")
        super.onCreate()
        // All identifiers are null, so ranging is not filtered by id; the range notifier compares
        // incoming regions against this object.
        region = Region("MonitorAllIBeacons", null, null, null)
        // The transmitter reuses this parser, so the advertised beacon follows the same layout
        // that is scanned for.
        appleBeaconParser = BeaconParser("IBEACON").setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24").apply {
            setHardwareAssistManufacturerCodes(intArrayOf(0x004C))
        }
        gaenBeaconParser = BeaconParser("GAEN").setBeaconLayout("s:0-1=fd6f,p:0-0:-63,i:2-17,d:18-21")
        // The parsers and the manager must exist before the two setup calls, which dereference
        // them with !!.
        beaconManager = BeaconManager.getInstanceForApplication(applicationContext)
        setUpBeaconScanning()
        setUpAdvertising()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Lets onEvent receive warnings while bound; onUnbind unregisters.
        eventBus.register(this)

        return mBinder
    }

    @Subscribe
    fun onEvent(event: WarningsUpdatedEvent) {
        // A Bluetooth-deactivated warning whose changedIsActive is false is taken as Bluetooth
        // being back; restartAdvertising starts again only if shouldAdvertise.
        if (event.warning.warningType == StudyWarning.WarningType.BLUETOOTH_DEACTIVATED && !event.changedIsActive) {
            Timber.e("Bluetooth was reactivated by device! ")
            restartAdvertising()
        }
    }

    @SuppressLint("NewApi")
    override fun onUnbind(intent: Intent?): Boolean {
        Timber.e("called unbind")
        eventBus.unregister(this)
        // Cancels the pending command alarms so no queued start, stop or scanned command runs
        // after unbinding; the check alarm is cancelled by stopMedicCheck below.
        alarmManager.cancel(startPendingIntent)
        alarmManager.cancel(stopPendingIntent)
        alarmManager.cancel(scannedPendingIntent)
        stopDiscovery()
        stopAdvertising()
        stopMedicCheck()
        return super.onUnbind(intent)
    }

    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without the COMMAND extra, is ignored.
        intent?.let {
            if (it.hasExtra(COMMAND)) {
                val command = it.getStringExtra(COMMAND)
                command?.let {
                    when (command) {
                        COMMAND_START -> {
                            if (!isDiscovering) {
                                startDiscovery()
                            }
                            if (!isAdvertising && shouldAdvertise) {
                                startAdvertising()
                            }
                            // Every start re-arms the 15-minute Bluetooth check alarm.
                            startMedicCheck()
                        }
                        COMMAND_STOP -> {
                            // We only want to stop stuff once every service is finished
                            if (beaconReceivers.isEmpty()) {
                                if (isAdvertising) {
                                    stopAdvertising()
                                }
                                stopDiscovery()
                                stopMedicCheck()
                            } else if (shouldAdvertise != isAdvertising) {
                                if (shouldAdvertise) {
                                    startAdvertising()
                                } else {
                                    stopAdvertising()
                                }
                            }
                        }
                        SCANNEND_BEACONS -> {
                            Timber.d("Post final Beacon list : $beaconSet")
                            beaconReceivers.forEach { beaconReceiver: BeaconReceiver ->
                                beaconReceiver.callback.invoke(
                                    ArrayList(beaconSet.map { beacon -> beacon.toBeaconData() })
                                )
                            }
                            // After clearing, the next report holds only beacons ranged from this
                            // point on.
                            beaconSet.clear()
                            // The flags say advertising is running, but the transmitter reports it
                            // is not started; restarting brings the two back in line.
                            if (BeaconTransmitter.checkTransmissionSupported(applicationContext) == BeaconTransmitter.SUPPORTED && (shouldAdvertise && isAdvertising) && !beaconTransmitter!!.isStarted) {
                                Timber.e("Can advertise, Should advertise, advertise was started but wasn't started by Lib! Try to restart!")
                                restartAdvertising()
                            }
                        }
                        COMMAND_CHECK_BT_STATUS -> {
                            val checker: BluetoothMedic = BluetoothMedic.getInstance()
                            // With power cycling enabled, a failed test can toggle Bluetooth; the
                            // results are only logged here.
                            checker.enablePowerCycleOnFailures(this)
                            if (!checker.runScanTest(this)) {
                                Timber.e("Scan check came back with bad result! Tries to re-enable BT.")
                            }
                            if (!checker.runTransmitterTest(this)) {
                                Timber.e("Transmit check came back with bad result! Tries to re-enable BT.")
                            }
                            // The check runs once per arming; the next COMMAND_START arms it
                            // again.
                            stopMedicCheck()
                        }
                    }
                }
            }
        }

        // The system does not recreate the service after killing it; work resumes only through new
        // commands or bindings.
        return Service.START_NOT_STICKY
    }

    private fun setUpBeaconScanning() {
        if (beaconManager != null) {
            beaconManager!!.getBeaconParsers().apply {
                // Clearing first makes the manager's parser list exactly these six, whatever was
                // registered on the application-wide instance before.
                clear()
                add(appleBeaconParser)
                add(gaenBeaconParser)
                add(BeaconParser("ALTBEACON").setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"))
                add(BeaconParser("EDDYSTONE_UID").setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"))
                add(BeaconParser("EDDYSTONE_TLM").setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"))
                add(BeaconParser("EDDYSTONE_URL").setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"))
            }
            val notificationBuilder = NotificationCompat.Builder(
                this, getString(R.string.notification_channel_service)
            )
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.beacon_service_message))
                .setSmallIcon(R.drawable.ic_xs_notification)
                .setGroup(getString(R.string.notification_group_service))

            // Scanning runs under a foreground service that shows this notification.
            beaconManager!!.enableForegroundServiceScanning(notificationBuilder.build(), BEACON_FOREGROUND_NOTIFICATION_ID)
            beaconManager!!.setEnableScheduledScanJobs(false)

            // Only stored here; startDiscovery attaches it to the manager.
            rangeNotifier = RangeNotifier {
                    beacons: MutableCollection<Beacon>, region1: Region ->
                if (region == region1) {
                    Timber.e("Beacons detected : $beacons")
                    beaconSet.addAll(beacons)
                    // Each callback re-arms the alarm on the same lazily created PendingIntent
                    // with a 5-second delay; when it fires, the SCANNEND_BEACONS command delivers
                    // the set.
                    AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, scannedPendingIntent, 5L)
                }
            }
        }
    }

    private fun setUpAdvertising() {
        // Advertises with the iBeacon parser layout, in low-latency mode at high transmit power.
        beaconTransmitter = BeaconTransmitter(
            applicationContext, appleBeaconParser
        ).apply {
            setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
        }
    }

    /**
     * isAdvertising stays false after the stop until onStartSuccess fires again.
     */
    private fun restartAdvertising() {
        if (isAdvertising) stopAdvertising()
        if (shouldAdvertise) startAdvertising()
    }

    private fun startAdvertising() {
        if (BeaconTransmitter.checkTransmissionSupported(applicationContext) == BeaconTransmitter.SUPPORTED) {
            if (!isAdvertising) {
                // The callback is asynchronous: success sets isAdvertising, while failure leaves
                // it false and shows a toast.
                beaconTransmitter!!.startAdvertising(this.beacon, object : AdvertiseCallback() {
                    override fun onStartFailure(errorCode: Int) {
                        Timber.log(Log.ERROR, RuntimeException("Advertisement start failed with code: $errorCode"))
                        lanterenXS.getInstance().showToast(applicationContext.getString(R.string.beacon_transmission_error), Toast.LENGTH_LONG)
                    }

                    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                        isAdvertising = true
                        Timber.log(Log.DEBUG, "Advertisement start succeeded.")
                    }
                })
            }
        } else {
            lanterenXS.getInstance().showToast(applicationContext.getString(R.string.beacon_transmission_error), Toast.LENGTH_LONG)
        }
    }

    private fun stopAdvertising() {
        // Runs whether or not a start ever succeeded; the flag is cleared either way.
        beaconTransmitter!!.stopAdvertising()
        isAdvertising = false
    }

    private fun startMedicCheck() {
        // The 15 minutes are converted to seconds, so delays given to AlarmManagerUtil are in
        // seconds; the 5L passed elsewhere means 5 seconds.
        AlarmManagerUtil.setElapsedWakeupAlarm(
            alarmManager,
            checkPendingIntent,
            TimeUnit.MINUTES.toSeconds(15)
        )
    }

    private fun stopMedicCheck() {
        alarmManager.cancel(checkPendingIntent)
    }

    private fun startDiscovery() {
        beaconManager!!.also {
            // Removing first keeps exactly one notifier, so repeated starts do not deliver each
            // result more than once.
            if (it.getRangingNotifiers().size > 0) {
                it.removeAllRangeNotifiers()
            }
            it.addRangeNotifier(rangeNotifier!!)
            it.setBackgroundBetweenScanPeriod(checkInterval)
            it.setForegroundBetweenScanPeriod(checkInterval)
            it.setBackgroundScanPeriod(scanningInterval)
            it.setForegroundScanPeriod(scanningInterval)
            // Applies the new periods to a scan that is already running.
            it.updateScanPeriods()
            try {
                // A RemoteException is only logged; isDiscovering is still set to true afterwards.
                it.startRangingBeaconsInRegion(region!!)
            } catch (e: RemoteException) {
                Timber.log(Log.ERROR, e)
            }
        }
        isDiscovering = true
    }

    private fun stopDiscovery() {
        beaconManager!!.also {
            try {
                it.stopRangingBeaconsInRegion(region!!)
            } catch (e: RemoteException) {
                Timber.log(Log.ERROR, e)
            }
            // With the notifier removed, late callbacks no longer fill beaconSet.
            it.removeAllRangeNotifiers()
        }
        isDiscovering = false
    }

    private fun updateValues() {
        // Update the Default Intervals
        checkInterval = ((beaconReceivers.minOfOrNull { it.checkInterval }
                ?: 300) * 1000).toLong()
        scanningInterval = ((beaconReceivers.minOfOrNull { it.scanningInterval }
                ?: 10) * 1000).toLong()
        // Advertising!
        shouldAdvertise = beaconReceivers.any(BeaconReceiver::isAdvertising)
        // Pushes the new periods to the manager at once, even when not discovering.
        beaconManager?.apply {
            setBackgroundBetweenScanPeriod(checkInterval)
            setForegroundBetweenScanPeriod(checkInterval)
            setBackgroundScanPeriod(scanningInterval)
            setForegroundScanPeriod(scanningInterval)
            updateScanPeriods()
        }
    }

    inner class LocalBeaconBinder : Binder(), IBeaconBinder {
        /**
         * The list accepts duplicates, and remove takes out one occurrence. Ranging starts only
         * when the start alarm fires about 5 s later.
         */
        override fun addBeaconReceiver(beaconReceiver: BeaconReceiver) {
            beaconReceivers.add(beaconReceiver)
            updateValues()
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, startPendingIntent, 5L)
        }

        override fun removeBeaconReceiver(beaconReceiver: BeaconReceiver) {
            beaconReceivers.remove(beaconReceiver)
            updateValues()
            // The stop command fires about 5 s later and fully stops only if the list is empty by
            // then.
            AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, stopPendingIntent, 5L)
        }
    }

    /**
     * Built anew on each call from the current proband info: id1 is the fixed UUID, id2 the study
     * id and id3 the proband id. 76 is the decimal form of the 0x004C code set on the iBeacon
     * parser.
     */
    private val beacon: Beacon
        get() {
            val pi = lanterenXS.getInstance().probandInfo
            val major: String = getOverflowedId(pi.studyId)
            val minor: String = getOverflowedId(pi.probandId)
            return Beacon.Builder()
                .setId1(LANTEREN_UUID)
                .setId2(major)
                .setId3(minor)
                .setManufacturer(76)
                .setTxPower(-59)
                .setDataFields(listOf(0L))
                .build()
        }

    // Reduces a numeric id modulo 65535 to fit a 16-bit beacon identifier; non-numeric ids become "0"
    private fun getOverflowedId(id: String): String {
        // Example: "70000" gives 70000 % 65535 = 4465, and "abc" is logged and gives "0".
        return try {
            (Integer.valueOf(id) % 65535).toString()
        } catch (e: NumberFormatException) {
            Timber.log(Log.ERROR, e)
            "0"
        }
    }

    /**
     * All four PendingIntents target the same service, and extras do not make PendingIntents
     * distinct, so the separate request codes keep them apart and let each cancel hit only one.
     * Because the value is lazy, FLAG_CANCEL_CURRENT takes effect only when it is first created.
     */
    private val scannedPendingIntent by lazy {
        val intent: Intent = Intent(applicationContext, BeaconService::class.java)
        intent.putExtra(COMMAND, SCANNEND_BEACONS)
        PendingIntentUtil.getService(
            applicationContext,
            2368,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private val stopPendingIntent by lazy {
        val intent: Intent = Intent(applicationContext, BeaconService::class.java)
        intent.putExtra(COMMAND, COMMAND_STOP)
        PendingIntentUtil.getService(
            applicationContext,
            2370,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private val startPendingIntent by lazy {
        val intent: Intent = Intent(applicationContext, BeaconService::class.java)
        intent.putExtra(COMMAND, COMMAND_START)
        PendingIntentUtil.getService(
            applicationContext,
            2369,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private val checkPendingIntent by lazy {
        val intent: Intent = Intent(applicationContext, BeaconService::class.java)
        intent.putExtra(COMMAND, COMMAND_CHECK_BT_STATUS)
        PendingIntentUtil.getService(
            applicationContext,
            2371,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private val eventBus: EventBus by lazy { EventBus.getDefault() }
    companion object {
        const val LANTEREN_UUID: String = "7ab97c36-b634-11e6-80f5-76304dec7eb7"
        /**
         * Value of COMMAND sent by scannedPendingIntent and matched in onStartCommand.
         */
        const val SCANNEND_BEACONS: String = "SCANNED_BEACONS"
        const val BEACON_FOREGROUND_NOTIFICATION_ID = 5689
        private const val COMMAND = "COMMAND"
        private const val COMMAND_START = "COMMAND_START"
        private const val COMMAND_STOP = "COMMAND_STOP"
        private const val COMMAND_CHECK_BT_STATUS = "COMMAND_CHECK_BT_STATUS"
    }
}
