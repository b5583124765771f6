/*
 * Works out which permissions and special accesses the app still lacks on the running Android
 * version, and opens the system screens where the user can grant them. Names are sorted by two
 * static lists that the companion fills once. Names in lanterenGroup are checked by dedicated
 * probes: accessibility, overlay, battery optimization, exact alarms, notification listener,
 * hibernation status, Bluetooth state and the SD card grant. All other names go to
 * checkSelfPermission. getNotGrantedPermissions first maps a requested set to the names that apply
 * on this version, then hasPermission routes each one to its check. The show* methods start the
 * matching settings intents, mostly with a hint toast.
 */
package com.lanteren.xs.android.core.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.text.TextUtils
import android.text.TextUtils.SimpleStringSplitter
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.content.PackageManagerCompat
import androidx.core.content.UnusedAppRestrictionsConstants
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.services.LockServiceV21
import com.lanteren.xs.android.core.utils.AndroidVersionUtil.isEqual
import com.lanteren.xs.android.core.utils.AndroidVersionUtil.isEqualOrHigher
import com.lanteren.xs.android.core.utils.AndroidVersionUtil.isHigher
import com.lanteren.xs.android.core.utils.AndroidVersionUtil.isLower
import timber.log.Timber
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * The class and several probes are open. hasLanterenPermission calls arePushNotificationsEnabled,
 * hasBatteryOptimizationPermission, hasNotificationAccessPermission and
 * isHibernationIsDisabledOrNotAvailable, so a subclass that overrides any of them changes what
 * getNotGrantedPermissions and hasPermissions report.
 */
@SuppressLint("MissingPermission")
open class PermissionUtil {
    /**
     * Everything here belongs to the class, not to an instance, so every PermissionUtil object
     * classifies names through the same two lists.
     */
    companion object {
        /**
         * Predefined Lanteren permissions
         */
        const val BATTERY_PERMISSION = "com.lanteren.xs.android.permission.BATTERY"
        /**
         * These app-prefixed names are not passed to checkSelfPermission: each one is in
         * lanterenGroup, so hasPermission sends it to hasLanterenPermission, and its label and
         * description come from app string resources.
         */
        const val LOCK_APPS_PERMISSION = "com.lanteren.xs.android.permission.LOCK_OTHER_APPS"
        const val ACCESS_NOTIFICATIONS =
            "com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS"
        const val REMOVABLE_STORAGE =
            "com.lanteren.xs.android.permission.REMOVABLE_STORAGE"
        const val LANTEREN_SENSOR =
            "com.lanteren.xs.android.permission.LANTEREN_SENSOR"
        const val LANTEREN_BLUETOOTH =
            "com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH"
        const val SHOW_PUSH_NOTIFICATIONS =
            "com.lanteren.xs.android.permission.SHOW_PUSH_NOTIFICATIONS"


        /**
         * Predefined Android permissions
         */
        const val VIBRATE_PERMISSION = "android.permission.VIBRATE"
        const val INTERNET_PERMISSION = "android.permission.INTERNET"
        const val READ_EXTERNAL_STORAGE_PERMISSION = "android.permission.READ_EXTERNAL_STORAGE"
        const val WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"
        const val ACCESS_NETWORK_STATE_PERMISSION = "android.permission.ACCESS_NETWORK_STATE"
        const val READ_PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE"
        const val CALL_PHONE_PERMISSION = "android.permission.CALL_PHONE"
        const val ADD_VOICEMAIL_PERMISSION = "com.android.voicemail.permission.ADD_VOICEMAIL"
        const val USE_SIP_PERMISSION = "android.permission.USE_SIP"
        const val BODY_SENSORS_PERMISSION = "android.permission.BODY_SENSORS"
        const val RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO"
        const val ACCESS_FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION"
        /**
         * This name is in dangerousGroup, but getDangerousPermissionsForCurrentAndroidVersion
         * removes it, so it never appears in a not-granted list.
         */
        const val ACCESS_BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION"
        const val ACTIVITY_RECOGNITION_PERMISSION = "android.permission.ACTIVITY_RECOGNITION"
        const val READ_CONTACTS_PERMISSION = "android.permission.READ_CONTACTS"
        const val GET_ACCOUNTS_PERMISSION = "android.permission.GET_ACCOUNTS"
        /**
         * Placed in lanterenGroup, so it is not checked with checkSelfPermission:
         * hasLanterenPermission treats it as granted when the app's accessibility service is on.
         */
        const val GET_TASKS_PERMISSION = "android.permission.GET_TASKS"
        const val WRITE_CONTACTS_PERMISSION = "android.permission.WRITE_CONTACTS"
        const val WAKE_LOCK_PERMISSION = "android.permission.WAKE_LOCK"
        const val CAMERA_PERMISSION = "android.permission.CAMERA"
        const val READ_CALENDAR_PERMISSION = "android.permission.READ_CALENDAR"
        const val WRITE_CALENDAR_PERMISSION = "android.permission.WRITE_CALENDAR"
        const val ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE"
        const val BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN"
        const val BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE"
        const val BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT"
        const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
        const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
        const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
        /**
         * POST_NOTIFICATIONS is in neither list. It only enters a result when
         * getDangerousPermissionsForCurrentAndroidVersion adds it in place of
         * SHOW_PUSH_NOTIFICATIONS on API 33 and higher.
         */
        const val POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"
        const val BLUETOOTH_ADMIN_PERMISSION = "android.permission.BLUETOOTH_ADMIN"
        const val BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH"
        /**
         * Despite the platform prefix, this name is in lanterenGroup, so it is checked through
         * AlarmManager.canScheduleExactAlarms instead of checkSelfPermission.
         */
        const val SCHEDULE_EXACT_ALARM = "android.permission.SCHEDULE_EXACT_ALARM"
        /**
         * getLanterenPermissionsForCurrentAndroidVersion always drops this name, so
         * getNotGrantedPermissions never lists it. hasPermission still runs the hibernation check
         * when it is passed this name directly.
         */
        const val DISABLE_HIBERNATION = "com.lanteren.xs.android.permission.DISABLE_HIBERNATION"

        // Keys for Preferences / Settings / Intents etc.
        const val KEY_PERMISSIONS = "permissions"
        /**
         * Name of the Variable that holds the chosen SD card tree URI.
         * hasRemovableStoragePermission reads it and compares it with the app's persisted URI
         * grants.
         */
        const val REMOVABLE_STORAGE_KEY = "REMOVABLE_STORAGE_DIR"
        const val KEY_THIRD_PARTY_APPS_ERROR = "KEY_THIRD_PARTY_APPS_ERROR"

        const val KEY_PERMISSIONS_GRANTED = "KEY_PERMISSIONS_GRANTED"



        // Broadcasts
        const val PERMISSIONS_CHANGED = "com.lanteren.xs.android.PERMISSIONS_CHANGED"

        /**
         * Membership here decides three things: whether hasPermission uses a special probe,
         * whether removeLanterenPermissions strips the name, and whether labels and descriptions
         * come from app resources instead of PackageManager.
         */
        private val lanterenGroup = mutableListOf<String>()
        private val dangerousGroup = mutableListOf<String>()

        // lanterenGroup
        init {
            // Companion init blocks run in order when the class is first used, so this list holds
            // its fixed names before the second block appends device-specific extras to it.
            lanterenGroup.add(BATTERY_PERMISSION)
            lanterenGroup.add(LOCK_APPS_PERMISSION)
            lanterenGroup.add(ACCESS_NOTIFICATIONS)
            lanterenGroup.add(REMOVABLE_STORAGE)
            lanterenGroup.add(LANTEREN_SENSOR)
            lanterenGroup.add(SHOW_PUSH_NOTIFICATIONS)
            lanterenGroup.add(GET_TASKS_PERMISSION)
            lanterenGroup.add(SCHEDULE_EXACT_ALARM)
            lanterenGroup.add(DISABLE_HIBERNATION)
            lanterenGroup.add(LANTEREN_BLUETOOTH)
        }

        init {
            dangerousGroup.add(READ_EXTERNAL_STORAGE_PERMISSION)
            dangerousGroup.add(WRITE_EXTERNAL_STORAGE_PERMISSION)
            dangerousGroup.add(READ_PHONE_STATE_PERMISSION)
            dangerousGroup.add(CALL_PHONE_PERMISSION)
            dangerousGroup.add(ADD_VOICEMAIL_PERMISSION)
            dangerousGroup.add(USE_SIP_PERMISSION)
            dangerousGroup.add(BODY_SENSORS_PERMISSION)
            dangerousGroup.add(RECORD_AUDIO_PERMISSION)
            dangerousGroup.add(ACCESS_BACKGROUND_LOCATION_PERMISSION)
            dangerousGroup.add(ACCESS_FINE_LOCATION_PERMISSION)
            dangerousGroup.add(READ_CONTACTS_PERMISSION)
            dangerousGroup.add(WRITE_CONTACTS_PERMISSION)
            dangerousGroup.add(GET_ACCOUNTS_PERMISSION)
            dangerousGroup.add(CAMERA_PERMISSION)
            dangerousGroup.add(READ_CALENDAR_PERMISSION)
            dangerousGroup.add(WRITE_CALENDAR_PERMISSION)
            dangerousGroup.add(ACTIVITY_RECOGNITION_PERMISSION)
            dangerousGroup.add(BLUETOOTH_SCAN)
            dangerousGroup.add(BLUETOOTH_ADVERTISE)
            dangerousGroup.add(BLUETOOTH_CONNECT)
            dangerousGroup.add(READ_MEDIA_IMAGES)
            dangerousGroup.add(READ_MEDIA_AUDIO)
            dangerousGroup.add(READ_MEDIA_VIDEO)

            // If an extra repeats a fixed name, the list holds it twice. The contains checks and
            // removeAll give the same results either way.
            dangerousGroup.addAll(loadAdditionalDangerousPermissions())
            // Extra names added here are routed to hasLanterenPermission, where any name without
            // its own branch counts as granted, and their label and description resolve to empty
            // strings.
            lanterenGroup.addAll(loadAdditionalLanterenPermissions())
        }

        /**
         * Private method to query if a specific device adds other permissions to the dangerous group
         */
        private fun loadAdditionalDangerousPermissions(): List<String> {
            return AdditionalPermissions.additionalDangerousPermissions
        }

        private fun loadAdditionalLanterenPermissions(): List<String> {
            return AdditionalPermissions.additionalLanterenPermissions
        }
    }

    /**
     * Get description from lanteren permission
     */
    private fun getDescriptionFromLanterenPermission(ctx: Context, permission: String): String {
        // Each known name maps to one string resource. LANTEREN_BLUETOOTH and any extra name added
        // from AdditionalPermissions fall to the else branch and yield an empty string.
        return when (permission) {
            BATTERY_PERMISSION -> {
                ctx.getString(R.string.permission_desc_battery)
            }

            LOCK_APPS_PERMISSION -> {
                ctx.getString(R.string.permission_desc_lockapps)
            }

            GET_TASKS_PERMISSION -> {
                ctx.getString(R.string.permission_desc_app_usage)
            }

            SHOW_PUSH_NOTIFICATIONS -> {
                ctx.getString(R.string.permission_desc_show_push_notifications)
            }

            LANTEREN_SENSOR -> {
                ctx.getString(R.string.permission_desc_lanteren_sensor)
            }

            SCHEDULE_EXACT_ALARM -> {
                ctx.getString(R.string.permission_desc_schedule_exact_alarms_usage)
            }

            ACCESS_NOTIFICATIONS -> {
                ctx.getString(R.string.permission_desc_notification)
            }

            REMOVABLE_STORAGE -> {
                ctx.getString(R.string.permission_desc_removable_storage)
            }

            DISABLE_HIBERNATION -> {
                ctx.getString(R.string.permission_desc_disable_hibernation)
            }

            else -> ""
        }
    }

    /**
     * Filters all lanteren permissions which are necessary for the current android version.
     */
    private fun getLanterenPermissionsForCurrentAndroidVersion(
        requiredPermissions: Array<String>
    ): Array<String> {
        // Example on API 33: [BATTERY, SHOW_PUSH_NOTIFICATIONS, DISABLE_HIBERNATION, CAMERA] gives
        // [BATTERY]. On API 32 the same input gives [BATTERY, SHOW_PUSH_NOTIFICATIONS], because
        // only from API 33 does the dangerous list carry POST_NOTIFICATIONS in its place.
        return requiredPermissions.filter {
            // Only names in lanterenGroup pass, so unknown names never reach the lanteren checks.
            lanterenGroup.contains(it) &&
                    !(it == DISABLE_HIBERNATION) &&
                    !(it == SHOW_PUSH_NOTIFICATIONS && isEqualOrHigher(Build.VERSION_CODES.TIRAMISU))

        }.toTypedArray()
    }

    /**
     * Get name from lanteren permission
     */
    private fun getNameFromLanterenPermission(ctx: Context, permission: String): String {
        // Uses the same set of names as the description lookup. LANTEREN_BLUETOOTH and any extra
        // names give an empty label.
        return when (permission) {
            BATTERY_PERMISSION -> {
                ctx.getString(R.string.permission_battery)
            }

            LOCK_APPS_PERMISSION -> {
                ctx.getString(R.string.permission_lockapps)
            }

            GET_TASKS_PERMISSION -> {
                ctx.getString(R.string.permission_app_usage)
            }

            SHOW_PUSH_NOTIFICATIONS -> {
                ctx.getString(R.string.permission_show_push_notifications)
            }

            SCHEDULE_EXACT_ALARM -> {
                ctx.getString(R.string.permission_schedule_exact_alarms_usage)
            }

            LANTEREN_SENSOR -> {
                ctx.getString(R.string.permission_lanteren_sensor)
            }

            ACCESS_NOTIFICATIONS -> {
                ctx.getString(R.string.permission_notification)
            }

            REMOVABLE_STORAGE -> {
                ctx.getString(R.string.permission_removable_storage)
            }

            DISABLE_HIBERNATION -> {
                ctx.getString(R.string.disable_hibernation)
            }

            else -> ""
        }
    }

    /**
     * Checks if the accessibility service is on and overlays may be drawn
     */
    private fun hasLockAppsPermission(ctx: Context): Boolean {
        // The infix and does not short-circuit, so canDrawOverlay is evaluated even when
        // accessibility is off. Both must be true for LOCK_APPS_PERMISSION to count as granted.
        return isAccessibilitySettingsOn(ctx) and canDrawOverlay(ctx)
    }

    /**
     * Function to check for any lanteren permission
     */
    private fun hasLanterenPermission(permission: String, ctx: Context): Boolean {
        // Each lanteren name has its own notion of granted: a system setting, a service state or a
        // version gate. Any name without a branch counts as granted, so getNotGrantedPermissions
        // never reports it.
        return when (permission) {
            LOCK_APPS_PERMISSION -> {
                hasLockAppsPermission(ctx)
            }

            DISABLE_HIBERNATION -> {
                // Below API 29 the call returns true without querying the hibernation status,
                // because || short-circuits.
                isLower(29) || isHibernationIsDisabledOrNotAvailable(ctx)
            }

            SHOW_PUSH_NOTIFICATIONS -> {
                // This parses as (below API 33 and notifications enabled) or POST_NOTIFICATIONS
                // granted, because && binds tighter than ||. POST_NOTIFICATIONS is not in
                // lanterenGroup, so hasPermission checks it with checkSelfPermission.
                isLower(Build.VERSION_CODES.TIRAMISU) && arePushNotificationsEnabled(ctx)
                        || hasPermission(POST_NOTIFICATIONS, ctx)
            }

            GET_TASKS_PERMISSION -> {
                isAccessibilitySettingsOn(ctx)
            }

            LANTEREN_SENSOR -> {
                // TODO: check
                return true
            }

            LANTEREN_BLUETOOTH -> {
                // Granted here means the Bluetooth adapter is switched on. No runtime grant is
                // consulted.
                val bluetoothManager = ContextCompat.getSystemService(ctx, BluetoothManager::class.java)!!
                return bluetoothManager.adapter.isEnabled
            }

            SCHEDULE_EXACT_ALARM -> {
                // canScheduleExactAlarms exists only from API 31, so the short-circuit keeps it
                // from being called on older versions.
                isLower(31) || hasExactAlarmPermission(ctx)
            }

            ACCESS_NOTIFICATIONS -> {
                hasNotificationAccessPermission(ctx)
            }

            REMOVABLE_STORAGE -> {
                // The check reads the stored tree URI and the app's persisted grants; it does not
                // use the context.
                hasRemovableStoragePermission()
            }

            BATTERY_PERMISSION -> {
                // Below API 31 the consent screen lets the participant go on without it.
                isLower(31) || hasBatteryOptimizationPermission(ctx)
            }

            else -> true
        }
    }

    /**
     * True only if notifications are enabled for the whole app and, on API 26 and higher, none of
     * the three channels named by these resources has importance IMPORTANCE_NONE.
     */
    open fun arePushNotificationsEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        val pushNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()

        if (isEqualOrHigher(Build.VERSION_CODES.O)) {
            val nm =
                context.getSystemService(NotificationManager::class.java)!!
            val channelIds = listOf(
                context.getString(R.string.notification_channel_message),
                context.getString(R.string.notification_channel_only_display),
                context.getString(R.string.notification_channel_ring),
            )

            // Channels that have not been created yet are not in notificationChannels, so they
            // cannot fail the test. With none of the three present, allMatch on the empty stream
            // gives true.
            val channelsEnabled = nm.notificationChannels
                .stream()
                .filter { channel: NotificationChannel -> channelIds.contains(channel.id) }
                .allMatch { channel: NotificationChannel -> channel.importance != NotificationManager.IMPORTANCE_NONE }

            // Check if all measurement channels have importance != none
            return pushNotificationsEnabled and channelsEnabled
        }

        return pushNotificationsEnabled
    }

    /**
     * Wrapper method because of API changes in android-M
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun canDrawOverlay(context: Context): Boolean {
        // Settings.canDrawOverlays exists from API 23. The TargetApi annotation only silences lint
        // and does not gate the call.
        return Settings.canDrawOverlays(context)
    }

    /**
     * Check if dangerous permissions are included
     */
    fun containsDangerousPermissions(permissions: Array<String>): Boolean {
        // Here every name that is not a lanteren name counts as dangerous, so [INTERNET] gives
        // true. A name the mapping replaces does not count: [SHOW_PUSH_NOTIFICATIONS] on API 33
        // gives false, because the mapped list holds POST_NOTIFICATIONS, which is not in the
        // input.
        return permissions.any { getDangerousPermissionsForCurrentAndroidVersion(permissions).contains(it) }

    }

    /**
     * Check if lanteren sensor permission are included in the permissions stored in
     * shared preferences [KEY_PERMISSIONS]
     */
    fun containsLanterenSensorPermission(context: Context?): Boolean {
        // A null context throws here. The preference holds names joined by semicolons.
        val preferences = PreferenceManager.getDefaultSharedPreferences(context!!)

        val possibleAdditionalPermissions =
            preferences.getString(KEY_PERMISSIONS, "")!!.split(";".toRegex())

        val additionalPermissions =
            possibleAdditionalPermissions.dropLastWhile { it.isEmpty() }.toTypedArray()

        // Example: "a;LANTEREN_SENSOR;" splits into "a", "LANTEREN_SENSOR", "" and the trailing
        // empty part is dropped. An unset preference gives an empty list.
        return listOf(*additionalPermissions).contains(PermissionUtil.LANTEREN_SENSOR)
    }

    /**
     * Opens the app's notification settings and always returns false, so the result says nothing
     * about the grant. The state is read again through arePushNotificationsEnabled or
     * hasPermission.
     */
    fun enablePushNotifications(activity: Activity): Boolean {
        val intent = Intent()
        if (isEqualOrHigher(Build.VERSION_CODES.O)) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            // Before API 26, Settings.EXTRA_APP_PACKAGE does not exist, so the action and the
            // app_package and app_uid extras are given as literal strings.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

            //for Android 5-7
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }

        activity.startActivity(intent)
        return false

    }

    /**
     * Get a list of dangerous permissions corresponding to the android version of the device.
     */
    fun getDangerousPermissionsForCurrentAndroidVersion(permissions: Array<String>): Array<String> {
        // Starts from every name that is not in lanterenGroup, not only from dangerousGroup, so
        // normal permissions such as INTERNET stay in the result. Example on API 32: [CAMERA,
        // READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, BATTERY] gives [CAMERA, WRITE_EXTERNAL_STORAGE]. On
        // API 33 it gives [CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO].
        val dangerous = removeLanterenPermissions(permissions).toMutableList()


        if (dangerous.contains(ACCESS_BACKGROUND_LOCATION_PERMISSION)) {
            dangerous.remove(ACCESS_BACKGROUND_LOCATION_PERMISSION)
        }

        // This checks the original input, not the filtered list, because removeLanterenPermissions
        // has already stripped SHOW_PUSH_NOTIFICATIONS from the filtered list.
        if (permissions.contains(SHOW_PUSH_NOTIFICATIONS) && isEqualOrHigher(
                Build.VERSION_CODES.TIRAMISU
            )
        ) {
            dangerous.add(POST_NOTIFICATIONS)
        }

        // If media related permissions are needed, but the android version is lower than Android 13,
        // then use the 'old' parent permission, i.e., WRITE_EXTERNAL_STORAGE.
        if (isLower(Build.VERSION_CODES.TIRAMISU)) {
            val permissionsForMedia = dangerous.filter {
                it == READ_MEDIA_AUDIO || it == READ_MEDIA_IMAGES || it == READ_MEDIA_VIDEO
            }

            if (permissionsForMedia.isNotEmpty()) {
                dangerous.removeAll(permissionsForMedia)
                // add does not check for an existing entry, so an input that already holds
                // WRITE_EXTERNAL_STORAGE ends up with it twice.
                dangerous.add(WRITE_EXTERNAL_STORAGE_PERMISSION)
            }
        }

        return dangerous.toTypedArray()
    }

    /**
     * Get description from permission
     */
    fun getDescriptionFromPermission(activity: Activity, permission: String): String {
        // Lanteren permissions have no PackageManager entry, so their text comes from app
        // resources. Unknown ones yield "".
        if (lanterenGroup.contains(permission)) {
            return getDescriptionFromLanterenPermission(activity, permission)
        }

        val packageManager = activity.packageManager

        return try {
            // An unknown platform name throws NameNotFoundException. A permission without a
            // description gives null. Both cases become an empty string.
            packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA)
                .loadDescription(packageManager)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Get label from permission
     */
    fun getNameFromPermission(context: Context, permission: String): String {
        // lanteren names never reach PackageManager. Of them, LANTEREN_BLUETOOTH and any extras
        // get an empty label.
        if (lanterenGroup.contains(permission)) {
            return getNameFromLanterenPermission(context, permission)
        }
        val packageManager = context.packageManager

        return try {
            // loadLabel falls back to the permission name itself when no label is declared. Only
            // an unknown name reaches the catch and gives an empty string.
            packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA)
                .loadLabel(packageManager).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Lists not granted permissions corresponding to the current android version.
     */
    fun getNotGrantedPermissions(permissions: Collection<String>, context: Context): Array<String> {
        // Dangerous permissions come first, then lanteren ones. Each is then checked through
        // hasPermission, which sends lanteren names to their own special checks.
        val candidates =
            getDangerousPermissionsForCurrentAndroidVersion(permissions.toTypedArray()) + getLanterenPermissionsForCurrentAndroidVersion(
                permissions.toTypedArray()
            )
        // Example on API 33 with nothing granted: [CAMERA, SHOW_PUSH_NOTIFICATIONS, BATTERY] maps
        // to [CAMERA, POST_NOTIFICATIONS, BATTERY]. All three stay, since the battery check is not
        // skipped from API 31. Duplicates in the mapped list stay duplicated.
        return candidates.filter { permission ->
            !hasPermission(permission, context)
        }.toTypedArray()
    }

    /**
     * Checks if a permission is granted
     */
    @TargetApi(23)
    open fun hasBatteryOptimizationPermission(context: Context): Boolean {
        // Granted here means the package is exempt from battery optimizations.
        // isIgnoringBatteryOptimizations exists from API 23.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    fun hasExactAlarmPermission(context: Context): Boolean {
        // canScheduleExactAlarms exists only from API 31. hasLanterenPermission calls this only at
        // that level or above.
        val alarmManager = context.getSystemService(AlarmManager::class.java)!!
        return alarmManager.canScheduleExactAlarms()
    }

    open fun hasNotificationAccessPermission(context: Context): Boolean {
        val pkgName = context.packageName
        // The secure setting lists enabled notification listener components, separated by colons.
        // The match is a substring search for the package name anywhere in that text, and a null
        // setting counts as not granted.
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")

        return flat?.contains(pkgName) == true
    }

    open fun hasPermission(permission: String?, context: Context): Boolean {
        // Membership in lanterenGroup decides whether a special check or the platform grant check
        // is used. A null permission is never in the group, so the !! below throws.
        return if (lanterenGroup.contains(permission)) {
            hasLanterenPermission(permission!!, context)
        } else {
            // Below API 23, runtime permissions are granted at install, so every name that is not
            // a lanteren name counts as granted.
            if (isEqualOrHigher(23)) context.checkSelfPermission(permission!!) == PackageManager.PERMISSION_GRANTED else true
        }
    }

    /**
     * Both overloads go through getNotGrantedPermissions, so the same version mapping applies. An
     * empty input, or one with only DISABLE_HIBERNATION or ACCESS_BACKGROUND_LOCATION, gives true.
     */
    fun hasPermissions(permissions: Collection<String>, context: Context): Boolean {
        return hasPermissions(permissions.toTypedArray(), context)
    }

    fun hasPermissions(permissions: Array<String>, context: Context): Boolean {
        return getNotGrantedPermissions(permissions.toMutableList(), context).isEmpty()
    }

    /**
     * Returns true if Environment4 reports no SD card, or if its device is the primary external
     * storage. Otherwise the stored tree URI must name this card and appear among the app's
     * persisted URI grants. A null device while hasSdCard is true gives false.
     */
    fun hasRemovableStoragePermission(): Boolean {
        val sdExt = Environment4.getExternalStorageDevice()
        if (!Environment4.hasSdCard()) {
            // there is no external sdcard in this device
            // since we don't have an extra sdcard, we of course
            // do not need to allow an user to choose one
            return true
        } else {
            if (sdExt != null) {
                if (sdExt.absoluteFile == Environment.getExternalStorageDirectory()) {
                    // internal terminal with an emulated external storage
                    // since we don't have an extra sdcard, we of course
                    // do not need to allow an user to choose one
                    return true
                } else {
                    // The card's name is the identifier above LOLLIPOP_MR1 and its uuid otherwise.
                    // Example: identifier X1 needs a stored URI whose decoded last path segment is
                    // exactly X1: with the trailing colon.
                    val identifier =
                        if (isHigher(Build.VERSION_CODES.LOLLIPOP_MR1)) sdExt.name else sdExt.uuid
                    // The stored string is parsed as a URI. The primary external storage path is
                    // passed as the default value to getOrCreateVariable.
                    val dir = Uri.parse(
                        Variable.getOrCreateVariable(
                            REMOVABLE_STORAGE_KEY,
                            "String",
                            Environment.getExternalStorageDirectory().absolutePath
                        ).value

                    )
                    if (dir.lastPathSegment == "$identifier:") {
                        val persistedPermissions =
                            lanterenXS.instance.contentResolver.persistedUriPermissions
                        // Each persisted grant is compared by full Uri equality. Its read and
                        // write flags are not inspected.
                        for (permission in persistedPermissions) {
                            if (permission.uri == dir) {
                                return true
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Check if accessibility is turned on for this app
     */
    fun isAccessibilitySettingsOn(mContext: Context): Boolean {
        // Each entry in the enabled-services setting has the form packageName/canonical class
        // name, so the LockServiceV21 entry for this package is built the same way.
        val service = mContext.packageName + "/" + LockServiceV21::class.java.canonicalName
        var accessibilityEnabled = 0
        try {
            // If this setting is missing, the flag stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                mContext.applicationContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED
            )
            Timber.v("accessibilityEnabled = %s", accessibilityEnabled)
        } catch (e: SettingNotFoundException) {
            Timber.e("Error finding setting, default accessibility to not found: %s", e.message)
        }
        val stringColonSplitter = SimpleStringSplitter(':')
        // The colon-separated service list is scanned only when the global accessibility flag is
        // exactly 1. Each entry must match the whole service string, ignoring case.
        if (accessibilityEnabled == 1) {
            Timber.v("***ACCESSIBILITY IS ENABLED*** -----------------")
            val settingValue = Settings.Secure.getString(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )

            if (settingValue != null) {
                stringColonSplitter.setString(settingValue)
                while (stringColonSplitter.hasNext()) {
                    val accessibilityService: String = stringColonSplitter.next()
                    Timber.v("-------------- > accessibilityService :: $accessibilityService $service")
                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        Timber.v(
                            "We've found the correct setting - accessibility is switched on!"
                        )
                        return true
                    }
                }
            }
        } else {
            Timber.v("***ACCESSIBILITY IS DISABLED***")
        }
        return false
    }

    /**
     * Checks if bluetooth is currently enabled and ready for use.
     *
     * @return true if the local adapter is enabled and ready for use.
     */
    @SuppressLint("MissingPermission")
    fun isBluetoothEnabled(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on a device without Bluetooth, and this method reports
        // that case as enabled.
        return adapter?.isEnabled ?: true
    }

    /**
     * Check if automatically revoking permissions and putting the app into hibernation is disabled.
     *
     * @return true if the flag "unused app restrictions" is disabled, not available, or could not be queried in time.
     */
    open fun isHibernationIsDisabledOrNotAvailable(context: Context?): Boolean {
        // A null context throws here. get below blocks the caller for up to 10 seconds waiting for
        // the status.
        val futureResult: Future<Int> = PackageManagerCompat.getUnusedAppRestrictionsStatus(context!!)

        val status = try {
            futureResult.get(10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Timber.e(e)
            // Cancelling on any failure, a timeout included, stops a query that may still be
            // running.
            futureResult.cancel(true)

            UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE
        }

        // An error or timeout is treated like an API level or OEM without support for the feature.
        return (status == UnusedAppRestrictionsConstants.DISABLED || status == UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE)
    }

    /**
     * @return true if location is enabled, false otherwise
     */
    fun isLocationEnabled(context: Context): Boolean {
        // Below API 28 the LOCATION_MODE setting is read. If it cannot be read, a toast is shown
        // and location is assumed to be on.
        if (isLower(Build.VERSION_CODES.P)) {
            var locationMode: Int
            try {
                locationMode = Settings.Secure.getInt(
                    context.contentResolver, Settings.Secure.LOCATION_MODE
                )
            } catch (e: SettingNotFoundException) {
                Timber.log(Log.ERROR, e)
                Toast.makeText(
                    context,
                    "We couldn't check the location status! Please check your location status by yourself and activate your location setting if disabled!",
                    Toast.LENGTH_LONG
                ).show()
                return true
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else if (isEqualOrHigher(Build.VERSION_CODES.P)) {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // LocationManager.isLocationEnabled exists from API 28.
            return locationManager.isLocationEnabled()
        } else {
            val locationProviders = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    fun isNotificationPolicyAccessAvailable(context: Context): Boolean {
        return try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Granted here means the app may change the Do Not Disturb policy.
            notificationManager.isNotificationPolicyAccessGranted
        } catch (ex: Exception) {
            // we want to ignore every exception during permission check, so that the user is able to use the app at all
            true
        }
    }

    fun isPhotoPickerAvailable(context: Context) =
        ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)

    /**
     * Removes all lanteren permissions from the permissions passed as parameter.
     */
    fun removeLanterenPermissions(permissions: Array<String>): Array<String> {
        // Every occurrence of every lanteren name is removed. Order of the rest is kept.
        return permissions.toMutableList().apply {
            removeAll(lanterenGroup)
        }.toTypedArray()
    }

    /**
     * Shows the accessibility system settings.
     */
    fun showAccessibilitySettings(activity: Activity, requestCode: Int) {
        // The hint toast appears only if startActivityForResult did not throw. If no activity
        // handles the action, the error toast is shown instead. The settings screen returns no
        // grant result, so the state is read again with isAccessibilitySettingsOn.
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        try {
            activity.startActivityForResult(intent, requestCode)
            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.grant_accessibility_system_message
                ), Toast.LENGTH_LONG
            )
        } catch (e: ActivityNotFoundException) {
            Timber.log(Log.ERROR, e)
            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.accessibility_service_request_error
                ), Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Shows the settings for ignorance of battery optimization.
     *
     * @param activity an activity context
     */
    @TargetApi(23)
    fun showDisableOptimizationDialog(activity: Activity) {
        // startActivity is used here, so no result comes back to the caller. The package: URI
        // limits the request to this app. The new state is read with
        // hasBatteryOptimizationPermission.
        val intent = Intent()
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:" + activity.packageName)
        try {
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.ignore_battery_optimizations_error
                ), Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Shows a dialog, asking for the activation of bluetooth.
     *
     * @param activity an activity context
     */
    fun showEnableBluetoothDialog(activity: Activity, requestCode: Int) {
        // The outcome reaches the activity's result callback under requestCode.
        // hasPermission(LANTEREN_BLUETOOTH) or isBluetoothEnabled reads the new adapter state.
        val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        activity.startActivityForResult(enableIntent, requestCode)
    }

    fun showEnableExactAlarmPermission(activity: Activity, requestCode: Int): Boolean {
        val intent = Intent()
        // This action exists from API 31, and the package: URI opens the toggle for this app only.
        // The return value is always false. The new state is read with hasExactAlarmPermission.
        intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivityForResult(intent, requestCode)
        return false
    }

    /**
     * Shows instructions for external sdcard access and settings screen.
     */
    fun showExternalSdcardPermission(activity: Activity, requestCode: Int) {
        // The user picks a directory tree here. hasRemovableStoragePermission only succeeds once
        // that tree URI is stored under REMOVABLE_STORAGE_DIR and a persistable grant for it has
        // been taken.
        @Suppress("InlinedApi") val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true)

        // The toast is queued before the picker starts, so the instructions can show over it.
        lanterenXS.instance.showToast(
            activity.getString(
                R.string.permission_ext_sd_instructions
            ), Toast.LENGTH_LONG
        )

        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Shows the hibernation permission dialog.
     */
    fun showHibernationPermission(activity: Activity, requestCode: Int) {
        // The first matching branch wins: API 31 and higher, then exactly API 30, then everything
        // else, each with its own instruction text.
        when {
            isEqualOrHigher(Build.VERSION_CODES.S) -> {
                // Android 12
                Toast.makeText(
                    activity,
                    activity.getString(
                        R.string.disable_hibernation_instruction_android12
                    ), Toast.LENGTH_LONG
                ).show()
            }
            isEqual(Build.VERSION_CODES.R) -> {
                //Android 11
                Toast.makeText(
                    activity,
                    activity.getString(
                        R.string.disable_hibernation_instruction_android11
                    ), Toast.LENGTH_LONG
                ).show()
            }

            else -> {
                // Other
                Toast.makeText(
                    activity,
                    activity.getString(
                        R.string.disable_hibernation_instruction_other
                    ), Toast.LENGTH_LONG
                ).show()
            }

        }

        // The intent opens the unused-app-restrictions settings for this package. The new state is
        // read with isHibernationIsDisabledOrNotAvailable.
        activity.startActivityForResult(
            IntentCompat.createManageUnusedAppRestrictionsIntent(
                /* context = */ activity,
                /* packageName = */ activity.packageName
            ),
            requestCode
        )
    }

    /**
     * Shows the location settings page from the system menu.
     *
     * @param activity an activity context
     */
    fun showLocationSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        try {
            // The grant hint toast appears only if the settings screen started. If no activity
            // handles the action, the error is logged and the error toast is shown instead.
            activity.startActivityForResult(intent, requestCode)

            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.grant_permission_in_system_message
                ), Toast.LENGTH_LONG
            )
        } catch (e: ActivityNotFoundException) {
            Timber.log(Log.ERROR, e)
            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.location_request_error
                ), Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Shows the notification listener system settings to turn on [ACCESS_NOTIFICATIONS] permission.
     */
    fun showNotificationListenerSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)

        // The listener grant is read later by hasNotificationAccessPermission from the
        // enabled_notification_listeners setting.
        activity.startActivityForResult(intent, requestCode)
        lanterenXS.instance.showToast(
            activity.getString(
                R.string.grant_permission_in_system_message
            ), Toast.LENGTH_LONG
        )
    }

    fun showNotificationPolicyAccessPermission(
        activity: FragmentActivity,
        notificationPolicyAccessRequestCode: Int
    ) {
        // Any exception from creating or starting the intent leads to the error toast. The hint
        // toast appears only on success.
        try {
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            activity.startActivityForResult(intent, notificationPolicyAccessRequestCode)
            Toast.makeText(
                activity,
                activity.getString(R.string.grant_permission_in_system_message),
                Toast.LENGTH_LONG
            ).show()
        } catch (exception: Exception) {
            Toast.makeText(
                activity,
                activity.getString(R.string.draw_overlay_request_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Manual asks the user for overlay permissions. (Is necessary for lock app screen).
     *
     * @param activity an activity context
     */
    @TargetApi(23)
    fun showOverlaySettings(activity: Activity, requestCode: Int) {
        // The package: URI opens the overlay toggle for this app only. The result is read with
        // canDrawOverlay.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        try {
            activity.startActivityForResult(intent, requestCode)
            // From API 30 the accessibility hint text is shown here. Below it, the generic grant
            // hint is shown.
            if (isEqualOrHigher(30)) {
                // Android 11 and higher
                lanterenXS.instance.showToast(
                    activity.getString(
                        R.string.grant_accessibility_system_message
                    ), Toast.LENGTH_LONG
                )
            } else {
                lanterenXS.instance.showToast(
                    activity.getString(
                        R.string.grant_permission_in_system_message
                    ), Toast.LENGTH_LONG
                )
            }
        } catch (e: ActivityNotFoundException) {
            Timber.log(Log.ERROR, e)
            lanterenXS.instance.showToast(
                activity.getString(
                    R.string.draw_overlay_request_error
                ), Toast.LENGTH_LONG
            )
        }
    }
}
