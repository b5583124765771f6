/*
 * Counts nearby beacons in each scan and writes the count as a "count" event to an event log while
 * the source is active. When the source turns true, the node binds to BeaconService. Once
 * connected, it registers one lazily built BeaconReceiver whose callback filters each scan's
 * beacon list by type and by the optional regex. When the source turns false, that same receiver
 * is removed and the service is unbound. init must run before any state change, since it creates
 * the service intent and the log that the callback writes to.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.AltBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconData
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconReceiver
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUrlBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUuidBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddystoneTlmBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.GAENBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeaconBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.MajorMinorBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.OtherBeacon
import timber.log.Timber
import kotlin.uuid.ExperimentalUuidApi

@FlowNodeAnnotation(
    name = "Log Nearby Device Count",
    weight = "1070",
    description = "This logs the nearby devices count in an unsisens log file." +
            " It will send a bluetooth advertisement through IBeacon standard on supported devices " +
            "and will protocol all other devices which are broadcasting with a beacon standard.",
    androidPermissions = ["com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH"],
    visibility = Level.DEVELOPER,
    category = "Logging"
)
class LogBeaconCount : LogCondition() {

    @FlowNodePropertyAnnotation(name = "Broadcast Signal", description = "Enable to broadcast nearby signal.", defaultValue = "true", validation = "required:true, boolean:true", visibility = Level.DEVELOPER)
    var isAdvertising: Boolean? = true

    @FlowNodePropertyAnnotation(name = "Scanning interval", description = "Determines how long the scan should last. Beacon scanning consumes power, a practical value is 10 seconds.", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    var scanningInterval: Int? = 10

    @FlowNodePropertyAnnotation(name = "Time Between Scans", description = "Interval between scans in seconds. Beacon scanning consumes power, a practical value is 300 seconds.", defaultValue = "300", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    var checkInterval: Int? = 300

    @FlowNodePropertyAnnotation(name = "ID1/URL Regex", description = "Regex of ID1 or URL in case of Eddystone URL", defaultValue = "", validation = "required:false", visibility = Level.DEVELOPER)
    var regularExpressionId1: String? = ""

    @FlowNodePropertyAnnotation(name = "Types", description = "Type of beacon which should be considered. Many of \"ibeacon\", \"eddystone\", \"altbeacon\", \"gaen\"", defaultValue = "ibeacon, eddystone, altbeacon, gaen", visibility = Level.DEVELOPER,
                                view = "{Checkbox : {options : { ibeacon, eddystone, altbeacon, gaen }}}")
    var beaconType: String? = "ibeacon, eddystone, altbeacon, gaen"

    private var log: UnisensEventEntry? = null

    /**
     * Splits beaconType on commas and trims each part, then checks whether the keyword for the
     * beacon's class is present. For example, "ibeacon, gaen" accepts IBeacon and GAENBeacon but
     * rejects AltBeacon. OtherBeacon is never accepted, and a null beaconType throws.
     */
    private fun checkIdentifier(beaconData: BeaconData) =
            beaconType!!.split(",").map { it.trim() }.let {
                when (beaconData) {
                    is AltBeacon -> "altbeacon" in it
                    is IBeacon -> "ibeacon" in it
                    is EddyStoneUrlBeacon -> "eddystone" in it
                    is EddyStoneUuidBeacon -> "eddystone" in it
                    is EddystoneTlmBeacon -> "eddystone" in it
                    is GAENBeacon -> "gaen" in it
                    is OtherBeacon -> false
                }
            }

    /**
     * Compiles the pattern again on every call and uses contains, so a match anywhere in the text
     * is enough; "abc" matches a URL that has "abc" anywhere in it. TLM and other beacons never
     * match, a null pattern gives false, and an invalid pattern throws.
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun matchRegularExpression(beaconData: BeaconData) =
            regularExpressionId1?.let {
                Regex(it)
            }?.let {
                when (beaconData) {
                    is EddyStoneUrlBeacon -> beaconData.url.contains(it)
                    is EddyStoneUuidBeacon -> beaconData.nameSpaceID.toString().contains(it)
                    is GAENBeacon -> beaconData.rollingUuid.toString().contains(it)
                    is MajorMinorBeacon -> beaconData.uuid.toString().contains(it)
                    is EddystoneTlmBeacon, is OtherBeacon -> false
                }
            } ?: false

    /**
     * Built on first use, which is the first service connection, so it keeps the property values
     * from that moment. Later edits to the interval, advertising or type settings do not reach it.
     * id must be non-null by then. Keeping a single instance lets removeBeaconReceiver remove
     * exactly what was added.
     */
    private val beaconReceiver: BeaconReceiver by lazy {
        val intValue = id!!
        val i = checkInterval ?: 300
        val i1 = scanningInterval ?: 10
        val z = isAdvertising ?: true
        // For each scan result, the logged number is the count of beacons that pass both the type
        // filter and the regex filter. log must already have been created by init.
        val function: (List<BeaconData>) -> Unit = { beacons ->
            // an empty regex accepts every beacon
            val count = beacons.filter { checkIdentifier(it) }
                    .filter { regularExpressionId1.isNullOrEmpty() || matchRegularExpression(it) }.size
            UnisensLogger.appendEvent(log!!, "count", count.toString())
        }
        BeaconReceiver(intValue, i, i1, z, function)
    }


    private var localBeaconBinder: IBeaconBinder? = null

    private var beaconServiceIntent: Intent? = null

    /**
     * The binder is stored only after the receiver is added. onServiceDisconnected does not clear
     * localBeaconBinder, so only a false source state resets it.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.log(Log.DEBUG, "beaconservice connected")
            val mBeaconBinder = service as IBeaconBinder
            mBeaconBinder.addBeaconReceiver(beaconReceiver)
            localBeaconBinder = mBeaconBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.log(Log.DEBUG, "beaconservice disconnected")
        }
    }

    override fun init() {
        beaconServiceIntent = Intent(context, BeaconService::class.java)
        log = UnisensLogger.getEventLog("NearbyDevicesCount", 1.0)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // Every true state calls bindService again, and the receiver is registered when the
        // connection arrives.
        if (sourceState) {
            context.bindService(beaconServiceIntent!!, mServiceConnection, Context.BIND_AUTO_CREATE)
        } else {
            // Removing the receiver and unbinding happen only when a binder has been received.
            // Setting the binder to null afterwards makes a repeated false state do nothing.
            localBeaconBinder?.apply {
                removeBeaconReceiver(beaconReceiver)
                context.unbindService(mServiceConnection)
            }
            localBeaconBinder = null
        }
    }
}
