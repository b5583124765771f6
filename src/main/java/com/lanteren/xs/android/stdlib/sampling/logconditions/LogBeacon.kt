/*
 * Logs which nearby beacons appear and disappear while this condition's source is active. On
 * activation it restores the last known beacon list from the shared "beacons" variable and binds
 * to the beacon service. The service binder then gets a receiver whose callback compares each scan
 * result with the previous list and writes enter and exit events to the "Beacon" event log. The
 * current list is stored back into the variable as JSON. init must run before any state change,
 * because it creates the variable, service intent and log that the other methods dereference with
 * !!.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconData
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconReceiver
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.BeaconService
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUrlBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddyStoneUuidBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.EddystoneTlmBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.GAENBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.IBeaconBinder
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.MajorMinorBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.OtherBeacon
import com.lanteren.xs.android.stdlib.sampling.logconditions.beacon.toBeaconData
import kotlin.uuid.ExperimentalUuidApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.altbeacon.beacon.Beacon
import timber.log.Timber

@FlowNodeAnnotation(
    name = "Log Nearby Devices",
    description = "This logs nearby devices in an unsisens log file. It will send a bluetooth advertisement through IBeacon standard on supported devices and will protocol all other devices which are broadcasting with a beacon standard.",
    category = "Logging",
    weight = "1060",
androidPermissions = ["com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH"],
visibility = Level.ALPHA)

class LogBeacon : LogCondition() {

    @FlowNodePropertyAnnotation(
        name = "Broadcast Signal",
        description = "Enable to broadcast nearby signal.",
        defaultValue = "true",
        validation = "required:true, boolean:true",
        visibility = Level.ALPHA
    )
    var isAdvertising: Boolean? = true

    @FlowNodePropertyAnnotation(
        name = "Scanning interval",
        description = "Determines how long the scan should last. Beacon scanning consumes power, a practical value is 10 seconds.",
        defaultValue = "10",
        validation = "required:true, digits:true",
        visibility = Level.ALPHA
    )
    /**
     * A null value falls back to 10 when the receiver is built; the same fallback pattern applies
     * to checkInterval (300) and isAdvertising (true).
     */
    var scanningInterval: Int? = 10

    @FlowNodePropertyAnnotation(
        name = "Time Between Scans",
        description = "Interval between scans in seconds. Beacon scanning consumes power, a practical value is 300 seconds.",
        defaultValue = "300",
        validation = "required:true, digits:true",
        visibility = Level.ALPHA
    )
    var checkInterval: Int? = 300

    private var beaconServiceIntent: Intent? = null
    private var localBeaconBinder: IBeaconBinder? = null
    private var varBeacons: Variable? = null
    private var oldBeacons: MutableList<BeaconData>? = null
    private var log: UnisensEventEntry? = null

    /**
     * Built lazily on first access, normally in onServiceConnected, so the property values and id
     * read here are fixed from then on; id must be non-null by that time.
     */
    private val beaconReceiver by lazy {
        BeaconReceiver(
            id!!,
            checkInterval ?: 300,
            scanningInterval ?: 10,
            isAdvertising ?: true
        ) {
            val beaconDatas = it.toMutableList()
            beaconDatas.removeAll { it is GAENBeacon }
            // Items in the new scan but not in the previous list count as entries, and the reverse
            // as exits. Example: previous [A, B], new [B, C] logs "Beacon enters" for C and
            // "Beacon exits" for A. This needs oldBeacons to have been set by activation.
            logListDifference(beaconDatas, oldBeacons!!, "Beacon enters")
            logListDifference(oldBeacons!!, beaconDatas, "Beacon exits")
            // A separate copy becomes the baseline for the next scan, and its JSON becomes the
            // variable's value.
            oldBeacons = beaconDatas.toMutableList()
            varBeacons!!.value = Json.encodeToString(oldBeacons)
        }
    }

    override fun init() {
        // The "[]" default makes a first activation decode to an empty baseline.
        varBeacons = Variable.getOrCreateVariable("beacons", "String", "[]")
        beaconServiceIntent = Intent(context, BeaconService::class.java)
        log = UnisensLogger.getEventLog("Beacon", 1.0)
    }

    /**
     * Builds the event text from each beacon kind's identifying fields; for OtherBeacon every
     * identifier is numbered, for example "id0: … id1: …".
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun getEventStringForBeacon(beacon: BeaconData) = when (beacon) {
        is MajorMinorBeacon -> beacon.run { "uuid=$uuid major=$major minor=$minor" }
        is EddyStoneBeacon -> when (beacon) {
            is EddyStoneUrlBeacon -> beacon.run { "url=$url" }
            is EddyStoneUuidBeacon -> beacon.run { "uuid=$nameSpaceID instanceID=$instanceId" }
            is EddystoneTlmBeacon -> TODO()
        }
        is GAENBeacon -> "uuid=${beacon.rollingUuid}"
        is OtherBeacon -> beacon.identifierByteList.mapIndexed { index, bytes ->  "id$index: $bytes"}.joinToString(" ")
    }

    /**
     * Tries the current kotlinx JSON format first, then the Gson format of altbeacon beacons
     * converted with toBeaconData. If both fail, the baseline is empty, so every beacon in the
     * next scan is logged as entering.
     */
    private fun getOldBeaconList(beaconJson: String): MutableList<BeaconData>? {
        return try {
            Json.decodeFromString<List<BeaconData>?>(beaconJson)?.toMutableList()
        } catch (e: Exception) {
            try {
                // fallback: older values were stored as Gson-serialized altbeacon beacons
                val type = object : TypeToken<Collection<Beacon>>() {}.type
                GsonBuilder().create()
                    .fromJson<Collection<Beacon>>(beaconJson, type)
                    .map { it.toBeaconData() }
                    .toMutableList()
            } catch (e: Exception) {
                mutableListOf()
            }
        }
    }



    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            val beaconJson = varBeacons!!.value
            // The baseline is restored before binding, so the first scan callback is compared
            // against the persisted state.
            oldBeacons = getOldBeaconList(beaconJson)
            context.bindService(beaconServiceIntent!!, mServiceConnection, Context.BIND_AUTO_CREATE)
        } else {
            // remove receiver, or reset source
            localBeaconBinder?.let {
                it.removeBeaconReceiver(beaconReceiver)
                context.unbindService(mServiceConnection)
            }
            localBeaconBinder = null
            // Clearing the stored list means the next activation starts with an empty baseline.
            varBeacons!!.value = "[]"
            oldBeacons?.clear()
        }
    }

    private fun logListDifference(
        minuendBeacons: List<BeaconData>,
        subtrahendBeacons: List<BeaconData>,
        message: String,
    ) {
        // Works on a copy so neither input list is changed; elements are matched with equals, and
        // the order of minuendBeacons is kept.
        val difference = minuendBeacons.toMutableList().apply {
            removeAll { subtrahendBeacons.contains(it) }
        }

        // Each differing beacon becomes one event, with message as the event type and the
        // formatted identifiers as its text.
        difference.forEach { beacon ->
            UnisensLogger.appendEvent(log!!, message, getEventStringForBeacon(beacon))
        }
    }

    private val mServiceConnection = object : ServiceConnection {

        // Registering the receiver here forces its lazy creation; keeping the binder lets
        // deactivation remove that same receiver.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.log(Log.DEBUG, "beaconservice connected")
            (service as IBeaconBinder).apply {
                addBeaconReceiver(beaconReceiver)
                localBeaconBinder = service
            }
        }

        // Only logs; localBeaconBinder stays set, so a later deactivation still calls
        // removeBeaconReceiver and unbindService on it.
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.log(Log.DEBUG, "beaconservice disconnected")
        }

    }
}
