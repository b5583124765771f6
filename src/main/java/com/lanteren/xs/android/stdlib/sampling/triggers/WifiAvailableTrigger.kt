/*
 * Fires when a Wi-Fi scan reports an SSID from the configured list. init parses the names, creates
 * the alarm intent and registers a scan-results receiver on the application context, which stays
 * registered until destroy. When the source turns true, a scan starts and a wakeup alarm is armed.
 * onBroadcastReceived then starts another scan and re-arms the alarm while its source flag is
 * true. Turning false only cancels the alarm, so scan results that arrive later can still fire the
 * trigger.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.core.utils.AlarmManagerUtil
import com.lanteren.xs.android.core.utils.BroadcastUtil

/**
 * This trigger notifies the system if a wifi network is in range.
 */
@FlowNodeAnnotation(name = "WiFi Available", category = "Deprecated", description = "This trigger fires if the specified WiFi " + "network is available.", weight = "1270",
        visibility = Level.DEVELOPER, androidPermissions = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE"))
@SuppressLint("MissingPermission")
class WifiAvailableTrigger: Trigger(), BroadcastReceivedListener {

    // seconds
    @FlowNodePropertyAnnotation(name = "Check interval", description = "Interval to check if a WiFi network is around in seconds." + " " + "Because WiFi scanning consumes lots of power a practical value " + "is 15 Minutes.", validation = "required:true, digits:true", visibility = Level.DEVELOPER, defaultValue = "900")
    var checkInterval: Int? = 15 * 60

    /**
     * Names are matched against SSIDs without case but also without trimming, so "Home, Office"
     * yields " Office", which never matches "Office".
     */
    @FlowNodePropertyAnnotation(name = "WiFi names", description = "Comma-seperated list of WiFi networks (SSIDs).", visibility = Level.DEVELOPER)
    var wifiNames: String? = ""
    private var wifiList: List<ScanResult> = listOf()
    private var pendingIntent: PendingIntent? = null
    private var receiverWifi: WifiReceiver? = null
    private var enabledWiFis: Array<String>? = null
    /**
     * Resolved lazily on first use, so context must be set by then, and !! throws if the service
     * is unavailable.
     */
    private val alarmManager: AlarmManager by lazy {
        ContextCompat.getSystemService(context.applicationContext, AlarmManager::class.java)!!
    }
    private val wifiManager: WifiManager by lazy {
        ContextCompat.getSystemService(context.applicationContext, WifiManager::class.java)!!
    }

    /**
     * Sets the next alarm for the next WiFi scan.
     */
    private fun resetAutoTrigger() {
        // Cancelling first keeps only one alarm pending on this intent. A null checkInterval falls
        // back to 900 seconds.
        alarmManager.cancel(pendingIntent!!)
        AlarmManagerUtil.setElapsedWakeupAlarm(alarmManager, pendingIntent!!, checkInterval?.toLong() ?: (15 * 60L))
    }


    override fun destroy() {
        // Requires init to have set pendingIntent, otherwise !! throws.
        alarmManager.cancel(pendingIntent!!)
        try {
            // Swallows the error raised if the receiver was never registered.
            context.unregisterReceiver(receiverWifi)
        } catch (ignored: Exception) {
        }

    }

    override fun init() {
        // Must come before any state change, because resetAutoTrigger and the cancel calls
        // dereference it.
        pendingIntent = getPendingIntent()

        // process network config items
        enabledWiFis = wifiNames?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf()

        // set up wifi receiver
        receiverWifi = WifiReceiver()
        // Registered once here, independent of source state.
        BroadcastUtil.registerBroadcastReceiver(context.applicationContext, receiverWifi!!,
                IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), -1)
    }

    /**
     * This class receives the wifi scan results.
     */
    inner class WifiReceiver: BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // get all results
            wifiList = wifiManager.scanResults
            val names = enabledWiFis ?: arrayOf()
            for (sResult in wifiList) {
                for (enabledWifi in names) {
                    if (sResult.SSID.equals(enabledWifi, ignoreCase = true)) {
                        // The reason uses the configured name as written. The return limits each
                        // broadcast to one trigger even if several networks match.
                        trigger("WiFi Available: $enabledWifi")
                        return
                    }
                }
            }
        }
    }

    /**
     * Each such broadcast scans again and re-arms the alarm, giving one scan per interval while
     * the source is true.
     */
    override fun onBroadcastReceived(intent: Intent?, sourceStateIsTrue: Boolean) {
        if (sourceStateIsTrue) {
            wifiManager.startScan()
            resetAutoTrigger()
        }
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        if (sourceState) {
            // start a wifi scan now
            wifiManager.startScan()
            resetAutoTrigger()
        } else {
            // remove alarm
            alarmManager.cancel(pendingIntent!!)
        }
    }
}
