/*
 * Shows the permissions this flow asks for as an HTML list in a web view, with a checkbox for each
 * kind of grant the user must give. onViewCreated fills checkBoxList, loads the HTML, attaches the
 * checkbox listeners and sets the title and finish flag in the view model shared with the host
 * activity. Ticking a box opens a confirmation dialog or goes straight to a PermissionUtil call
 * that shows a system screen or request. Each time the fragment resumes, and after every
 * permission or activity result that gets that far, updatePermissionButtons reads the real grant
 * state back into the boxes. updateAcceptButton then sets enableNext from the boxes that are still
 * unchecked.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.WebviewInformedconsentBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.Environment4
import com.lanteren.xs.android.core.utils.PermissionUtil

import org.koin.android.ext.android.inject

import by.kirich1409.viewbindingdelegate.viewBinding

class InformedConsentPermissionFragment : Fragment(R.layout.webview_informedconsent) {
    private val binding: WebviewInformedconsentBinding by viewBinding(WebviewInformedconsentBinding::bind)
    /**
     * Holds the boxes of the current view in constructCheckBoxList order. It is filled in
     * onViewCreated and cleared in onDestroyView, so a recreated view never adds its boxes a
     * second time.
     */
    private val checkBoxList: ArrayList<CheckBox> = ArrayList()
    /**
     * Every listener acts only when its box becomes checked and isPressed is true. The isChecked
     * writes in enableCheckBoxWithPermission also fire these listeners, but there isPressed is
     * false, so they open nothing. Unchecking a box never does anything.
     */
    @SuppressLint("NewApi")
    private fun configureCheckBoxes() {
        binding.grantPermissionButton.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                // The runtime-permission box uses its own dialog, which calls requestPermissions
                // directly instead of going through showDialog.
                getAlertPermissionDialog().apply {
                    setOnShowListener {
                        // getButton is called inside the show listener, after the dialog's buttons
                        // exist, so the label is not shown in capitals.
                        this.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                    }
                    show()
                }
            }
        }
        binding.grantLockAppsOverlayButton.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    permissionUtil.showOverlaySettings(requireActivity(), DRAW_OVERLAY_REQUEST_CODE)
                }
            }
        }
        binding.enableLocationButton.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    permissionUtil.showLocationSettings(requireActivity(), LOCATION_REQUEST_CODE)
                }
            }
        }
        // The battery-optimization and Bluetooth boxes skip the confirmation dialog and call
        // PermissionUtil at once.
        binding.disableBatteryOptimizations.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                permissionUtil.showDisableOptimizationDialog(requireActivity())
            }
        }
        binding.grantNotificationAccess.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    permissionUtil.showNotificationListenerSettings(
                        requireActivity(),
                        NOTIFICATION_ACCESS_REQUEST_CODE
                    )
                }
            }
        }
        binding.grantRemovableStorage.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    permissionUtil.showExternalSdcardPermission(
                        requireActivity(),
                        REMOVABLE_STORAGE_ACCESS_REQUEST_CODE
                    )
                }
            }
        }
        binding.enableBluetoothButton.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                permissionUtil.showEnableBluetoothDialog(
                    requireActivity(),
                    ENABLE_BLUETOOTH_REQUEST_CODE
                )
            }
        }
        binding.grantNotificationPolicyAccess.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    permissionUtil.showNotificationPolicyAccessPermission(
                        requireActivity(),
                        NOTIFICATION_POLICY_ACCESS_REQUEST_CODE
                    )
                }
            }
        }
        binding.grantPushNotificationAccess.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                showDialog {
                    // No request code is passed, so only onResume refreshes this box when the user
                    // comes back.
                    Toast.makeText(requireContext(), R.string.grant_show_push_notifications_message, Toast.LENGTH_LONG).show()
                    permissionUtil.enablePushNotifications(requireActivity())
                }
            }
        }
        binding.grantExactAlarmPermission.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                // Builds the same dialog as showDialog, but inline, so that both button labels can
                // be set not to use capitals.
                val alert = getDialogForPermission { _, _ ->
                    permissionUtil.showEnableExactAlarmPermission(
                        requireActivity(),
                        SCHEDULE_EXACT_ALARM_REQUEST_CODE
                    )
                }

                alert.apply {
                    setOnShowListener {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                    }
                    show()
                }
            }
        }
        binding.disableHibernation.setOnCheckedChangeListener { button, checked ->
            if (checked && button.isPressed) {
                val alert = getDialogForPermission { _, _ ->
                    permissionUtil.showHibernationPermission(
                        requireActivity(),
                        DISABLE_HIBERNATION_REQUEST_CODE
                    )
                }

                alert.apply {
                    setOnShowListener {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                    }
                    show()
                }
            }
        }
    }

    /**
     * Wraps doOnOk in the confirmation dialog from getDialogForPermission. OK runs doOnOk. Cancel
     * refreshes the boxes and then cancels the dialog.
     */
    private fun showDialog(doOnOk: () -> Unit) {
        getDialogForPermission() { _, _ ->
            doOnOk()
        }
            .apply {
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                    getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                }
            }.show()
    }

    /**
     * Next is enabled only when no visible, unchecked, required box is left. Notification policy
     * access and hibernation never count. Below API 31 the battery box does not count either. For
     * example, on API 30 with the battery and location boxes visible and unchecked, only location
     * is left, so enableNext becomes false. Boxes that were never made visible never block Next.
     */
    private fun updateAcceptButton() {
        val notVisibleCheckBoxes = checkBoxList.filter { it.visibility == View.VISIBLE }
            .filter { !it.isChecked }
            .filter { it != binding.grantNotificationPolicyAccess }
            .filter { it !=  binding.disableHibernation }
            .filter { if (!AndroidVersionUtil.isEqualOrHigher(31)) !(it == binding.disableBatteryOptimizations) else true }

        activityViewModel.enableNext.value = notVisibleCheckBoxes.isEmpty()
    }

    /**
     * Returns true only when every box is GONE. A box that is INVISIBLE counts as shown. An empty
     * list gives true.
     */
    private fun allButtonsNotVisible(): Boolean {
        for (checkBox in checkBoxList) {
            if (checkBox.visibility != View.GONE) return false
        }
        return true
    }


    /**
     * The positive button asks for the dangerous permissions that apply to this Android version,
     * under code 1; the answer comes back in onRequestPermissionsResult. Cancelling with back or
     * an outside tap shows the error toast and refreshes the boxes, which unticks the box the user
     * just checked.
     */
    private fun getAlertPermissionDialog(): AlertDialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.permission_required)
            .setMessage(R.string.grant_permissions_message)
            .setPositiveButton(R.string.grant_permissions) { _, _ ->
                requestPermissions(
                    permissionUtil.getDangerousPermissionsForCurrentAndroidVersion(args.permissions),
                    PERMISSION_REQUEST_CODE
                )

            }
            .setOnCancelListener {
                lanterenXS.getInstance().showToast(
                    getString(R.string.grant_permissions_error),
                    Toast.LENGTH_LONG
                )
                updatePermissionButtons()
            }
            .setCancelable(true)
            .create()
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // One denied entry shows the toast and returns before the refresh. When all are granted,
        // the boxes and Next are updated. An empty grantResults passes the loop and also leads to
        // a refresh.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    lanterenXS.getInstance().showToast(
                        getString(R.string.grant_permissions_error),
                        Toast.LENGTH_LONG
                    )
                    return
                }
            }
            updatePermissionButtons()
            updateAcceptButton()
        }
    }

    /**
     * The Cancel button refreshes the boxes and then calls cancel(), which also fires the
     * OnCancelListener, so the error toast appears too. Back or an outside tap only shows the
     * toast and does not refresh.
     */
    private fun getDialogForPermission(positiveListener: DialogInterface.OnClickListener) =
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.permission_required)
            .setMessage(R.string.grant_permission_in_system_dialog_message)
            .setPositiveButton(R.string.ok, positiveListener)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                updatePermissionButtons()
                dialog.cancel()
            }
            .setOnCancelListener {
                lanterenXS.getInstance().showToast(
                    getString(R.string.grant_permissions_error),
                    Toast.LENGTH_LONG
                )
            }
            .setCancelable(true)
            .create()

    /**
     * Resolved lazily through Koin. It is first used from onViewCreated, by the HTML builder and
     * later by the listeners.
     */
    private val permissionUtil: PermissionUtil by inject()

    /**
     * Each permission becomes a bold, capitalized name, a colon, its description and a line break.
     * Background location is dropped. For example, fine and background location give one entry.
     * remove drops only the first match, so a duplicate background entry would remain. An empty
     * array gives an empty string.
     */
    private fun getHtmlForPermissions(permissions: Array<String>): String {
        val mutableList = permissions.toMutableList()
        val sb = StringBuilder()
        if (mutableList.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            mutableList.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        for (permission in mutableList) {
            sb.append("<b>${permissionUtil.getNameFromPermission(requireActivity(), permission).capitalize()}: </b>${
                permissionUtil.getDescriptionFromPermission(
                    requireActivity(),
                    permission
                )
            }<br/>")
        }
        return sb.toString()
    }

    /**
     * Supplies the requested permission names and shouldFinish. updatePermissionButtons reads the
     * names on every refresh.
     */
    private val args: InformedConsentPermissionFragmentArgs by navArgs()
    /**
     * Shared with the host activity. This fragment writes title, showFinishButton and enableNext
     * to it.
     */
    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()
    /**
     * Every result, whatever its code, ends in a refresh of the boxes and Next. Only the
     * removable-storage code is inspected further.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if(requestCode == REMOVABLE_STORAGE_ACCESS_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null){
            val treeUri = intent.data
            if (treeUri != null) {
                // Persist access permissions.
                val takeFlags: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                // Keeps read and write access to the chosen tree across restarts. Without this,
                // the URI grant would not outlive this session.
                requireActivity().contentResolver.takePersistableUriPermission(treeUri, takeFlags)
                // Stores the URI string itself, not a file path. The external storage path is only
                // the default used when the variable is first created.
                Variable.getOrCreateVariable("REMOVABLE_STORAGE_DIR", "String", Environment.getExternalStorageDirectory().absolutePath).value = intent.dataString
            }
        }
        updatePermissionButtons()
        updateAcceptButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the boxes of the destroyed view, so the next onViewCreated starts from an empty
        // list.
        checkBoxList.clear()
    }

    /**
     * Only shows boxes and sets their state; it never sets a box to GONE. A box shown once stays
     * visible until the view is recreated.
     */
    private fun updatePermissionButtons() {
        // Add check boxes (permissions) depending on the required permissions
        val permissions = args.permissions.toList()
        with(binding) {
            if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                enableCheckBoxWithPermission(
                    enableLocationButton,
                    permissionUtil.isLocationEnabled(requireContext())
                )
            }
            if (permissions.contains("com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS")) {
                enableCheckBoxWithPermission(
                    grantNotificationAccess,
                    permissionUtil.hasNotificationAccessPermission(requireContext())
                )
            }
            // Offered only when an SD card is present and the API level is below 29.
            if (permissions.contains("com.lanteren.xs.android.permission.REMOVABLE_STORAGE") && Environment4.hasSdCard() && AndroidVersionUtil.isLower(29)) {
                enableCheckBoxWithPermission(
                    grantRemovableStorage,
                    permissionUtil.hasRemovableStoragePermission()
                )
            }
            // Offered only below API 33.
            if (permissions.contains("com.lanteren.xs.android.permission.SHOW_PUSH_NOTIFICATIONS") && AndroidVersionUtil.isLower(33)) {
                enableCheckBoxWithPermission(
                    grantPushNotificationAccess,
                    permissionUtil.arePushNotificationsEnabled(requireContext())
                )
            }
            if (permissions.contains("com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH")) {
                // The box stays disabled when, on API 31 or higher, BLUETOOTH_CONNECT is denied,
                // or when Bluetooth is already on. For example, on API 31 with CONNECT denied and
                // Bluetooth off, the box is visible, unchecked and disabled, and it still blocks
                // Next.
                val disableButtonIfGranted =
                    AndroidVersionUtil.isEqualOrHigher(31) &&
                            ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.BLUETOOTH_CONNECT
                            ) == PackageManager.PERMISSION_DENIED

                enableCheckBoxWithPermission(
                    enableBluetoothButton,
                    permissionUtil.isBluetoothEnabled(),
                    isDisabled = disableButtonIfGranted || permissionUtil.isBluetoothEnabled()
                )
            }
            // On API 23 or higher, the notification-policy and battery boxes are shown whatever
            // the arguments ask for. The other two boxes here depend on the arguments.
            if (AndroidVersionUtil.isEqualOrHigher(23)) {
                if (permissionUtil.containsDangerousPermissions(args.permissions)) {
                    val dangerousPermissions = permissionUtil.getDangerousPermissionsForCurrentAndroidVersion(args.permissions)
                    enableCheckBoxWithPermission(
                        grantPermissionButton,
                        permissionUtil.hasPermissions(
                            dangerousPermissions,
                            requireContext()
                        )
                    )
                }
                if (permissions.contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS")) {
                    enableCheckBoxWithPermission(
                        grantLockAppsOverlayButton,
                        permissionUtil.canDrawOverlay(requireContext())
                    )
                }
                enableCheckBoxWithPermission(
                    grantNotificationPolicyAccess,
                    permissionUtil.isNotificationPolicyAccessAvailable(requireContext())
                )
                enableCheckBoxWithPermission(
                    disableBatteryOptimizations,
                    permissionUtil.hasBatteryOptimizationPermission(requireContext())
                )
            }
            if(AndroidVersionUtil.isEqualOrHigher(29) && permissions.contains("com.lanteren.xs.android.permission.DISABLE_HIBERNATION")) {
                enableCheckBoxWithPermission(
                    disableHibernation,
                    permissionUtil.isHibernationIsDisabledOrNotAvailable(context)
                )
            }

            if (AndroidVersionUtil.isEqualOrHigher(31) &&
                permissions.contains(Manifest.permission.SCHEDULE_EXACT_ALARM)) {
                // On API 31 or higher with exact alarms requested, the battery box gets different
                // text. Below 31 it keeps its layout text.
                binding.disableBatteryOptimizations.text = requireContext().getString(R.string.disable_battery_optimizations)
                enableCheckBoxWithPermission(
                    grantExactAlarmPermission,
                    permissionUtil.hasExactAlarmPermission(requireContext())
                )
            }


            // Hides the whole button area when not one box was made visible.
            grantButtonLayout.visibility =
                if (allButtonsNotVisible()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Lists all eleven boxes. The order sets the order of checkBoxList, but the checks over that
     * list do not depend on it.
     */
    private fun constructCheckBoxList(): List<CheckBox> {
        return listOf(binding.grantLockAppsOverlayButton,
            binding.grantNotificationAccess,
            binding.grantPermissionButton,
            binding.disableBatteryOptimizations,
            binding.enableLocationButton,
            binding.grantRemovableStorage,
            binding.enableBluetoothButton,
            binding.grantNotificationPolicyAccess,
            binding.grantPushNotificationAccess,
            binding.grantExactAlarmPermission,
            binding.disableHibernation)
    }

    /**
     * Refreshes when the user comes back from settings screens whose result does not reach
     * onActivityResult.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionButtons()
        updateAcceptButton()
    }

    /**
     * The list must be filled before any refresh, because updateAcceptButton and
     * allButtonsNotVisible read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkBoxList.addAll(constructCheckBoxList())
        val permissionsHTML = getHtmlForPermissions(args.permissions)
        with(binding.webViewLayout.webViewPlaceholder) {
            // Colour 0 is fully transparent, so the layout behind the web view shows through.
            setBackgroundColor(0)
            loadData(permissionsHTML, "text/html", "UTF-8")
        }

        configureCheckBoxes()

        activityViewModel.title.value = getString(R.string.permission_title)
        activityViewModel.showFinishButton.value = args.shouldFinish
    }

    /**
     * Always makes the box visible. isDisabled defaults to isGranted, so a granted box is locked
     * in the checked state, while a missing grant leaves the box tappable.
     */
    private fun enableCheckBoxWithPermission(
        checkBox: CheckBox,
        isGranted: Boolean,
        isDisabled: Boolean = isGranted
    ) {
        checkBox.visibility = View.VISIBLE
        checkBox.isEnabled = !isDisabled
        checkBox.isChecked = isGranted
    }

    /**
     * The values are all distinct, so each result can be told apart. Code 1 belongs to
     * requestPermissions. The rest go to system screens, and only code 6 is read back in
     * onActivityResult.
     */
    companion object {
        private const val LOCATION_REQUEST_CODE: Int = 3
        private const val DRAW_OVERLAY_REQUEST_CODE: Int = 2
        private const val PERMISSION_REQUEST_CODE: Int = 1
        private const val NOTIFICATION_ACCESS_REQUEST_CODE: Int = 5
        private const val NOTIFICATION_POLICY_ACCESS_REQUEST_CODE: Int = 8
        private const val REMOVABLE_STORAGE_ACCESS_REQUEST_CODE: Int = 6
        private const val ENABLE_BLUETOOTH_REQUEST_CODE: Int = 7
        private const val SCHEDULE_EXACT_ALARM_REQUEST_CODE = 9
        private const val DISABLE_HIBERNATION_REQUEST_CODE = 10
    }
}
