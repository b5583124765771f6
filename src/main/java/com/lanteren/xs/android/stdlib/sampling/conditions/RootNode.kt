/*
 * Root node of a study. init copies the node's configured properties into the app-wide config held
 * by lanterenXS. When the node's source turns on or off, it starts or stops the Bluetooth service,
 * attaches or detaches app-lock event handling, and mirrors the source state as its own. Each
 * config assignment sits in its own try block, so one failing setting is logged and the rest are
 * still applied. The lock adapter is created only in init, so init must run before source changes
 * or events for the lock handlers to act.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions

import android.Manifest


import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.appdetection.LockAppAdapter
import com.lanteren.xs.android.core.appdetection.LockEnabledEvent
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.Trigger
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.sensors.logging.UnisensLogger
import com.lanteren.xs.android.stdlib.sampling.logconditions.apps.events.TopActivityEvent

import org.greenrobot.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode
import org.koin.java.KoinJavaComponent

import timber.log.Timber

@FlowNodeAnnotation(
    name = "Study Running",
    description = "This node is active if the study is running.",
    ios = true,
    web = true,
    androidPermissions = [
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.VIBRATE,
        "com.lanteren.xs.android.permission.LOCK_OTHER_APPS",
        "com.lanteren.xs.android.permission.SHOW_PUSH_NOTIFICATIONS",
        Manifest.permission.SCHEDULE_EXACT_ALARM,
        "com.lanteren.xs.android.permission.DISABLE_HIBERNATION"
    ],
    visibility = Level.RELEASE
)

class RootNode : Trigger() {

    // app specific config
    @FlowNodePropertyAnnotation(
        ios = true,
        web = true,
        name = "Enable Messaging",
        description = "Allow participant to write/receive messages to/from the study supervisor.",
        validation = "required:true, boolean:true",
        defaultValue = "true",
        visibility = Level.BETA
    )
    var messagingEnabled: Boolean? = false
    /**
     * Copied into the config by init like the annotated properties.
     */
    var lockStatusBar: Boolean? = false

    @FlowNodePropertyAnnotation(
        ios = true,
        web = true,
        name = "Full Screen",
        description = "StudyApp runs in fullscreen during the study.",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.BETA
    )
    var fullScreen: Boolean? = false

    @FlowNodePropertyAnnotation(
        description = "If you activate this other applications are not accessible for the participant.",
        name = "Lock other Applications",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.BETA
    )
    @JvmField
    var lockApps: Boolean? = false
    /**
     * Created only when lockApps is true at init; otherwise it stays null and both event handlers
     * do nothing through the safe calls.
     */
    private var adapter: LockAppAdapter? = null

    @FlowNodePropertyAnnotation(
        description = "Specify apps that are allowed to run (e.g. 'com.yourApp'). This is required if you are using your own apps in the forms. This functionality may not work on Android 5.0 or higher.",
        name = "Allowed Apps",
        defaultValue = "com.yourApp",
        visibility = Level.ALPHA
    )
    var allowedApps: String? = ""

    @FlowNodePropertyAnnotation(
        description = "Specify apps that are not allowed to run (e.g. 'com.yourApp').",
        name = "Not Allowed Apps",
        defaultValue = "",
        visibility = Level.ALPHA
    )
    var disallowedApps: String? = ""

    @FlowNodePropertyAnnotation(
        ios = true,
        web = true,
        name = "PIN code",
        description = "This pin code allows the supervisor to control the study. The pin code '0' enables accessing the study control without pin.",
        validation = "required:true, digits:true",
        defaultValue = "2486",
        visibility = Level.BETA
    )
    var pinCode: Int? = 2486

    @FlowNodePropertyAnnotation(
        name = "Log Node Status and Variables",
        description = "Logging of node status changes into the unisens file format under /sdcard/StudyApp/logs/",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.ALPHA
    )
    var unisensLogging: Boolean? = false

    @FlowNodePropertyAnnotation(
        ios = true,
        web = true,
        name = "Mutable Value Editor",
        description = "Enables mutable value editor which is accessible via study management screen.",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.DEVELOPER
    )
    var enableVariableEditor: Boolean? = false

    @FlowNodePropertyAnnotation(
        ios = true,
        web = true,
        name = "Form Starter",
        description = "Enables form starter which is accessible via study management screen.",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.DEVELOPER
    )
    var enableFormTester: Boolean? = false

    @FlowNodePropertyAnnotation(
        name = "Disable home screen",
        description = "Disables the home screen from showing. Only necessary if StudyApp is used to trigger actions in the background.",
        validation = "required:true, boolean:true",
        defaultValue = "false",
        visibility = Level.DEVELOPER
    )
    var disableHomeScreen: Boolean? = false

    /**
     * Resolved on first use to the process-wide default bus, which is shared with every other
     * subscriber.
     */
    private val eventBus: EventBus by lazy { EventBus.getDefault() }
    /**
     * Resolved through Koin on first access, not at construction.
     */
    private val permissionUtil: PermissionUtil by KoinJavaComponent.inject(
        PermissionUtil::class.java
    )

    override fun destroy() {
        // Reads the flag that init stored in the config rather than this node's property, so the
        // logger is closed only when init enabled it.
        if (lanterenXS.getInstance().config.UnisensLogging!!) {
            UnisensLogger.close()
        }
    }

    override fun init() {
        // store config vars
        val config = lanterenXS.getInstance().config
        try {
            // Messaging is on only when the property is true and the app flavor grants permission.
            // A null property throws here and is logged, leaving the config value untouched.
            config.MessagingEnabled = messagingEnabled!! && lanterenXS.getInstance()
                .flavorHasPermission()
        } catch (e: Exception) {
            Timber.e(e, "Messaging not supported in this version")
        }

        try {
            config.KioskMode = fullScreen
        } catch (e: Exception) {
            Timber.e(e, "KioskMode not supported in this version")
        }

        try {
            config.LockApps = lockApps
            // Lock handling is prepared only for an explicit true; null and false both skip it.
            if (lockApps == true) {
                adapter = LockAppAdapter(context)
            }
        } catch (e: Exception) {
            Timber.e(e, "LockApps not supported in this version")
        }

        try {
            config.AllowedApps = allowedApps
        } catch (e: Exception) {
            Timber.e(e, "AllowedApps not supported in this version")
        }

        try {
            config.DisallowedApps = disallowedApps
        } catch (e: Exception) {
            Timber.e("AllowedApps not supported in this version")
        }

        try {
            // Stored as text, so a PIN of 2486 becomes "2486".
            config.PinCode = pinCode.toString()
        } catch (e: Exception) {
            Timber.e(e, "PinCode not supported in this version")
        }

        try {
            config.UnisensLogging = unisensLogging
            // The inner catch takes any Throwable from logger start-up and passes it to the app's
            // handler. The outer catch only covers failures to assign the config value.
            try {
                if (unisensLogging!!) {
                    UnisensLogger.init()
                }
            } catch (t: Throwable) {
                lanterenXS.getInstance().handleException(t)
            }
        } catch (e: Exception) {
            Timber.e(e, "UnisensLogging not supported in this version")
        }
        try {
            config.LockStatusBar = lockStatusBar
        } catch (e: Exception) {
            Timber.e(e, "LockStatusBar not supported in this version")
        }
        try {
            config.DisableHomeScreen = disableHomeScreen
        } catch (e: Exception) {
            Timber.e(e, "DisableHomeScreen not supported in this version")
        }

        try {
            config.variableEditor = enableVariableEditor
        } catch (e: Exception) {
            Timber.e(e, "Variable editor not supported in this version")
        }

        try {
            config.formTester = enableFormTester
        } catch (e: Exception) {
            Timber.e(e, "Form tester not supported in this version")
        }
    }

    /**
     * Delivered on a background thread. Each new foreground activity is handed to the lock
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(topActivityEvent: TopActivityEvent) {
        adapter?.onNewApp(topActivityEvent.topActivity)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // The Bluetooth service is started or stopped only when the sensor permission is held;
        // without it, source changes leave the service untouched.
        if (permissionUtil.containsLanterenSensorPermission(context)) {
            if (sourceState) {
                BluetoothService.start(context)
            } else {
                BluetoothService.stop(context)
            }
        }
        // Subscription is tied to lockApps, so the bus delivers top-activity and lock events only
        // while lock mode is on and the source is true.
        if (lockApps == true) {
            if (sourceState) {
                eventBus.register(this)
            } else {
                eventBus.unregister(this)
            }
        }
        // The root's own state always follows its source, after the side effects above.
        setState(sourceState)
    }

    /**
     * Uses the bus default thread mode, so it runs on the posting thread and toggles locking in
     * the adapter.
     */
    @Subscribe
    fun onEvent(lockEnabledEvent: LockEnabledEvent) {
        adapter?.setLockEnabled(lockEnabledEvent.isLockEnabled)
    }

}
