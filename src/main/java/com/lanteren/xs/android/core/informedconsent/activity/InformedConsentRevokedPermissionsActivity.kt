package com.lanteren.xs.android.core.informedconsent.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.InformedConsentNestedHostFragmentContainerBinding
import com.lanteren.xs.android.core.informedconsent.composable.LanterenNavigation
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentThirdPartyAppFragmentDirections
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentThirdPartyAppPresenter
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.PermissionUtil
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Activity to show permission screens if the informed consent was already done, but the permissions is now insufficient.
 */
class InformedConsentRevokedPermissionsActivity : FragmentActivity() {
    private var permissions: Array<String>? = null
    private val viewModel: InformedConsentActivityViewModel by viewModels()
    private var thirdPartyErrorList: List<ThirdPartyDescription<out ThirdPartyInitialData>>? = null

    private var thirdPartyAppPresenter: InformedConsentThirdPartyAppPresenter? = null
    private var fragment: NavHostFragment? = null

    private var needsAccessibility = false
    private var needsBackgroundLocation = false

    /**
     * It is possible, that the exact alarm permission was already granted, then we don't have to restart the app.
     */
    private var containsScheduleExactAlarm = false
    private var hasScheduleExactAlarmPermissionGranted = false

    /**
     * Finishes the activity and kills the process if the exact alarm permission was missing before and is granted now.
     */
    private fun finishAndRestartIfNecessary() {
        // Restart only when the app asked for the exact alarm permission, the device is Android S
        // or higher, the permission was missing when the screen opened, and it is granted now. If
        // it was already granted at start, finishing is enough.
        val requestedAndGrantedAfter =
            containsScheduleExactAlarm && AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S) &&
                    !hasScheduleExactAlarmPermissionGranted && permissionUtil.hasExactAlarmPermission(this)
        if (requestedAndGrantedAfter) {
            Timber.e("Restart app because of schedule exact alarm permission was missing and is now granted.")
            // Killing the process ends the activity at once, so the finish call below is reached
            // only when no restart is needed.
            Process.killProcess(Process.myPid())
        }
        finish()
    }

    private val permissionUtil: PermissionUtil by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val isFinishShown by viewModel.showFinishButton
            val isFinishEnabled by viewModel.enableNext
            val title by viewModel.title
            LanterenComposeTheme {
                LanterenNavigation(
                    viewBindingFactory = InformedConsentNestedHostFragmentContainerBinding::inflate,
                    title = title,
                    isLastStep = isFinishShown,
                    onBackClick = { onBackPressedDispatcher.onBackPressed() },
                    onNextClick = if (isFinishEnabled) ::triggerNavigation else null,
                    onUpdate = {
                        // Assign the NavHostFragment
                        fragment = it.navHostFragment.getFragment<NavHostFragment>()

                        // parse extras
                        permissions = intent.getStringArrayExtra("permissions")
                        thirdPartyErrorList = Json.decodeFromString<List<ThirdPartyDescription<ThirdPartyInitialData>>?>(
                            intent.getStringExtra("KEY_THIRD_PARTY_APPS_ERROR") ?: "[]",
                        )
                        needsBackgroundLocation =
                            permissions?.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == true &&
                                    AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)
                        needsAccessibility = permissions != null && (
                                permissions!!.contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS") ||
                                        permissions!!.contains(Manifest.permission.GET_TASKS)
                                )
                        containsScheduleExactAlarm = permissions?.contains(Manifest.permission.SCHEDULE_EXACT_ALARM) ?: false
                        if (containsScheduleExactAlarm && AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.S)) {
                            // Snapshot taken at start and compared in finishAndRestartIfNecessary.
                            // Below Android S it stays false, but the version check there stops a
                            // restart on those devices.
                            hasScheduleExactAlarmPermissionGranted = permissionUtil.hasExactAlarmPermission(this@InformedConsentRevokedPermissionsActivity)
                        }

                        // Initialize third party app presenter
                        thirdPartyAppPresenter = InformedConsentThirdPartyAppPresenter(thirdPartyAppView, thirdPartyErrorList ?: emptyList())

                        // setup the navigation graph for the correct start; the permission page is
                        // the last one when nothing follows it
                        val isAcceptToFinish = !needsBackgroundLocation && !needsAccessibility && (thirdPartyErrorList?.isEmpty() ?: false)
                        val args = InformedConsentPermissionFragmentArgs(permissions!!, isAcceptToFinish)
                        fragment!!.navController.setGraph(R.navigation.informed_consent_permission_navigation, args.toBundle())
                    },
                )
            }
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back first resets the button to the state of the first screen, then steps the
                // presenter back one description, then pops the fragment stack. When nothing is
                // left to pop, the activity closes.
                override fun handleOnBackPressed() {
                    // Restore the nextToFinish state correctly
                    val showNextToFinish = !needsBackgroundLocation && !needsAccessibility && (thirdPartyErrorList?.isEmpty() ?: false)
                    updateAcceptToFinishButton(showNextToFinish)

                    // Try to navigate to previous third party app description
                    thirdPartyAppPresenter!!.moveToPreviousAppDescription()

                    // navigate backwards in fragment navigation graph
                    if (!fragment!!.navController.popBackStack()) {
                        // if we cannot go back any more close the process
                        finishAndRestartIfNecessary()
                    }
                }
            },
        )
    }

    /**
     * The prior state defaults to true when nothing is stored, so the first run sends a broadcast
     * only if permissions are missing now.
     */
    override fun onDestroy() {
        // Check if the permission changed during the InformedConsent, if so, send an appropriate broadcast
        super.onDestroy()
        val defaultPref = PreferenceManager.getDefaultSharedPreferences(this)
        val wasGranted = defaultPref.getBoolean("KEY_PERMISSIONS_GRANTED", true)
        // Permissions stay null when the compose view was never created or the extra is absent;
        // then no broadcast is sent and the stored value is left as it is.
        if (permissions != null) {
            // Ignoring the case if a user manages to start the InformedConsent without giving a permission.
            // We simply won't send a broadcast.

            val isGranted = permissionUtil.hasPermissions(permissions!!, applicationContext)
            // The broadcast is only sent on a change between stored and current state, so repeated
            // visits with the same result stay silent.
            if (wasGranted != isGranted) {
                // The explicit package limits delivery to this app's own receivers.
                val intent = Intent("com.lanteren.xs.android.PERMISSIONS_CHANGED").setPackage(applicationContext.packageName)
                sendBroadcast(intent)
            }

            // The current state is stored even when unchanged, so the next comparison starts from
            // the latest check.
            with(defaultPref.edit()) {
                putBoolean("KEY_PERMISSIONS_GRANTED", isGranted)
                apply()
            }
        }
    }

    /**
     * Handle what kind of button was pressed
     */
    fun triggerNavigation() {
        // Each destination decides what comes next, in a fixed order: accessibility, then
        // background location, then the third-party overview, then finish. The finish flag is set
        // to match the screen that will follow.
        val navController = fragment!!.navController
        when (navController.currentDestination?.id) {
            R.id.permissionFragment -> {
                // Handle navigation from permission to the next fragment and show the finish button for next iteration
                // Calculate if we can finish after the next permission screen
                updateAcceptToFinishButton(!needsAccessibility && !needsBackgroundLocation && (thirdPartyErrorList?.isEmpty() ?: false))

                // If accessibility is needed, sent user to this activity
                if (needsAccessibility) {
                    // Navigate to accessibility
                    val fragmentDirection = InformedConsentPermissionFragmentDirections.actionAccessibilityPermission(!needsBackgroundLocation)
                    navController.navigate(fragmentDirection)
                    return
                }

                // Or if background location is needed, launch its explanation fragment
                if (needsBackgroundLocation) {
                    // Navigate to background location permissions
                    navController.navigate(InformedConsentPermissionFragmentDirections.actionBackgroundPermission(true))
                    return
                }

                // Start third party app activity
                if (!thirdPartyErrorList.isNullOrEmpty()) {
                    // if there are third party apps and no more location permission fragment, show their overview
                    navController.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    finishAndRestartIfNecessary()
                }
            }

            // This screen can be reached again after going back from background location. So
            // background location is checked again here instead of assuming the flow is done.
            R.id.accessibilityPermissionFragment -> {
                // really weird edge case, if accessibility permissions and background location permissions are both needed, but the user pressed back from background location
                // in the meanwhile and navigated onto this accessibility fragment
                updateAcceptToFinishButton(!needsBackgroundLocation && (thirdPartyErrorList?.isEmpty() ?: false))
                // if this case arrives the background location fragment need to be pushed
                if (needsBackgroundLocation) {
                    navController.navigate(InformedConsentPermissionFragmentDirections.actionBackgroundPermission(true))
                    return
                }

                // Start third party app activity
                if (!thirdPartyErrorList.isNullOrEmpty()) {
                    // if there are third party apps and no more location permission fragment, show their overview
                    navController.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    finishAndRestartIfNecessary()
                }
            }

            R.id.backgroundPermissionFragment -> {
                // Start third party app activity
                updateAcceptToFinishButton(thirdPartyErrorList?.isEmpty() ?: false)
                if (!thirdPartyErrorList.isNullOrEmpty()) {
                    // if there are third party apps and no more location permission fragment, show their overview
                    navController.navigate(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    finishAndRestartIfNecessary()
                }
            }

            R.id.thirdPartyAppOverview -> {
                // Initial load of third party apps
                updateAcceptToFinishButton(thirdPartyErrorList!!.size == 1)
                thirdPartyAppPresenter!!.navigateToNextAppDescription()
            }

            R.id.thirdPartyAppFragment -> {
                // Next third party app page or finish activity
                updateAcceptToFinishButton(!thirdPartyAppPresenter!!.hasNextAppDescription())
                // A false result means no description remains, so the flow ends.
                if (!thirdPartyAppPresenter!!.navigateToNextAppDescription()) {
                    finishAndRestartIfNecessary()
                }
            }
        }
    }

    fun updateAcceptToFinishButton(showAsFinish: Boolean) {
        viewModel.showFinishButton.value = showAsFinish
    }

    /**
     * dedicated class to implement a simple ThirdPartyAppContract. View to take a normal Presenter class
     */
    private val thirdPartyAppView = object : InformedConsentThirdPartyAppContract.View {
        // Called by the presenter with each app description as JSON, plus whether it is the last
        // one.
        override fun navigateTo(thirdPartyAppDescriptionInJson: String, isLastApp: Boolean) {
            fragment!!.navController.navigate(InformedConsentThirdPartyAppFragmentDirections.actionNextApp(thirdPartyAppDescriptionInJson, isLastApp))
        }
        // The presenter is passed in through the constructor, so this callback has nothing to
        // store.
        override fun setPresenter(presenter: InformedConsentThirdPartyAppContract.Presenter) = Unit // ignores the assigned presenter
    }
}
