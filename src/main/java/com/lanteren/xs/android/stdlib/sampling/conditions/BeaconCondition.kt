/*
 * Turns periodic beacon scans into a true/false condition. activateCondition binds BeaconService,
 * and once the service connects, the lazily built BeaconReceiver is added to the binder. After
 * each scan, the receiver calls setState with whether any beacon seen matches the ID1 regex.
 * deactivateCondition removes that same receiver instance and unbinds.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.Condition
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconData
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconReceiver
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUrlBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUuidBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddystoneTlmBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.GAENBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeaconBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.MajorMinorBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.OtherBeacon
import kotlin.uuid.ExperimentalUuidApi

@FlowNodeAnnotation(
    name = "Nearby Device",
    description = "This condition is true while a device broadcasting with a beacon standard is nearby whose ID1 (the URL in case of Eddystone URL) matches the regex.",
    category = "Context",
    weight = "1080",
    androidPermissions = ["com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", Manifest.permission.ACCESS_BACKGROUND_LOCATION],
    visibility = Level.DEVELOPER
)
/**
 * Scans through the BeaconService, which it binds while active; after each scan the state tells
 * whether a matching beacon was seen.
 */
class BeaconCondition : Condition() {

    @FlowNodePropertyAnnotation(name = "Scanning interval", description = "Determines how long the scan should last. Beacon scanning consumes power, a practical value is 10 seconds.", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    var scanningInterval: Int? = 10

    @FlowNodePropertyAnnotation(name = "Time Between Scans", description = "Interval between scans in seconds. Beacon scanning consumes power, a practical value is 300 seconds.", defaultValue = "300", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    var checkInterval: Int? = 300

    @FlowNodePropertyAnnotation(name = "ID1/URL Regex", description = "Regex of ID1 or URL in case of Eddystone URL; empty matches every beacon", defaultValue = "", validation = "required:false", visibility = Level.DEVELOPER)
    var regularExpressionId1: String? = ""

    /**
     * Non-null only from onServiceConnected until deactivation or disconnect; deactivateCondition
     * uses it to remove the receiver.
     */
    private var localBeaconBinder: IBeaconBinder? = null

    @OptIn(ExperimentalUuidApi::class)
    private fun matches(beacon: BeaconData): Boolean {
        val regex = regularExpressionId1
        // An empty or null pattern accepts every beacon, including the TLM and other beacons that
        // a non-empty pattern always rejects.
        if (regex.isNullOrEmpty()) return true
        // Having no else branch, this when compiles only because it covers every BeaconData
        // subtype, so a new subtype needs a branch here.
        val id1 = when (beacon) {
            is EddyStoneUrlBeacon -> beacon.url
            is EddyStoneUuidBeacon -> beacon.nameSpaceID.toString()
            is GAENBeacon -> beacon.rollingUuid.toString()
            is MajorMinorBeacon -> beacon.uuid.toString()
            is EddystoneTlmBeacon, is OtherBeacon -> return false
        }
        // contains searches anywhere in the ID, so the pattern abc matches xabcx; anchors ^ and $
        // require the whole ID to match.
        return id1.contains(Regex(regex))
    }

    private val beaconReceiver by lazy {
        // Lazy, so id and both intervals are read at first use rather than at construction. Null
        // intervals fall back to 300 s and 10 s.
        BeaconReceiver(id!!, checkInterval ?: 300, scanningInterval ?: 10, false) { beacons ->
            setState(beacons.any { matches(it) })
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Adds the receiver on every connection, including a reconnection after the service
            // process restarts.
            localBeaconBinder = (service as IBeaconBinder).apply { addBeaconReceiver(beaconReceiver) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Called when the service process dies; the binding stays in place, so
            // onServiceConnected can run again and add the receiver anew.
            localBeaconBinder = null
        }
    }

    override fun init() {
    }

    override fun activateCondition() {
        // BIND_AUTO_CREATE starts the service if needed and keeps it running while bound; the
        // receiver is added only once onServiceConnected runs.
        context.bindService(Intent(context, BeaconService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun deactivateCondition() {
        // Removal comes before unbinding, while the binder can still be used.
        localBeaconBinder?.removeBeaconReceiver(beaconReceiver)
        localBeaconBinder = null
        context.unbindService(serviceConnection)
    }

    override fun destroy() {
    }
}
