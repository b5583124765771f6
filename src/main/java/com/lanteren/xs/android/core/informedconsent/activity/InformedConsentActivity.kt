/*
 * Runs a multi-step informed consent flow. A Compose screen wraps a navigation host fragment whose
 * graph starts with the consent HTML, and Next and Back taps become navigation driven by
 * presenters. One anonymous view object serves the main presenter and is also wrapped by the
 * sensor-coupling and third-party-app views, so every presenter reaches navigation, stored
 * permissions and stored app descriptions through it. The selected algorithm id and app
 * description are saved in the instance state and restored in onCreate, after the presenters were
 * built during construction.
 */
package com.lanteren.xs.android.core.informedconsent.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.InformedConsentFragmentContainerBinding
import com.lanteren.xs.android.core.informedconsent.composable.LanterenNavigation
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentLanterenFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentSignatureFragment
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentCoupleSensorsPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentPresenter
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentThirdPartyAppPresenter
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentCoupleSensorsView
import com.lanteren.xs.android.core.informedconsent.views.InformedConsentThirdPartyAppView
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.utils.DeviceInfoUtil
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent

class InformedConsentActivity : FragmentActivity(), KoinComponent {
    /**
     * Assigned in onCreate, so the Compose back click and the toolbar home item can use it only
     * after onCreate has run.
     */
    private lateinit var backPress: OnBackPressedCallback

    /**
     * Null until the Compose onUpdate callback takes it from the inflated binding, so every
     * `fragment!!` use below throws if it runs before then.
     */
    private var fragment: NavHostFragment? = null

    private val viewModel: InformedConsentActivityViewModel by viewModels()

    private val informedConsentView: InformedConsentContract.View =
        object : InformedConsentContract.View {
            override fun setPresenter(presenter: InformedConsentContract.Presenter) {}

            override fun getPermissions(): Array<String> {
                // Reads the "permissions" preference as one semicolon-joined string.
                val concatPermissions = PreferenceManager
                    .getDefaultSharedPreferences(baseContext)
                    .getString("permissions", "")!!
                // Splits on ";" and cuts the array after its last non-empty piece, so "A;B;" gives
                // [A, B]. For an empty string the split gives [""] and indexOfLast returns -1, so
                // toIndex is 0 and the range is empty.
                val permissionList = concatPermissions.split(";".toRegex()).run {
                    toTypedArray()
                        .copyOfRange(
                            fromIndex = 0,
                            toIndex = indexOfLast { it.isNotEmpty() } + 1
                        )
                }
                return if (permissionList.isNotEmpty()) {
                    permissionList
                } else {
                    emptyList<String>().toTypedArray()
                }
            }

            override fun navigateTo(navDirections: NavDirections) {
                fragment!!.navController.navigate(navDirections)
            }

            override fun navigateTo(id: Int, args: Bundle) {
                fragment!!.navController.navigate(id, args)
            }

            // Closes the consent screen first, then asks the shared instance to begin sampling.
            override fun finishAndStartSampling() {
                finish()
                lanterenXS.getInstance().startSampling()
            }

            // Takes its Context from Koin rather than the activity, so it also works during
            // construction below, before baseContext is attached. An absent or empty value gives
            // an empty list, and malformed JSON makes decodeFromString throw.
            override fun getThirdPartyApps(): List<ThirdPartyDescription<out ThirdPartyInitialData>> {
                val context = getKoin().get<Context>()
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val json = preferences.getString("KEY_THIRD_PARTY_APP_FEATURES", "") ?: ""
                if (json.isEmpty()) {
                    return emptyList()
                }
                return Json.decodeFromString<List<ThirdPartyDescription<out ThirdPartyInitialData>>>(
                    json)
            }

            // Decodes the stored JSON again on every call.
            override fun getUsesThirdPartyApps(): Boolean {
                return getThirdPartyApps().isNotEmpty()
            }

            override fun isSuspiciousDevice(): Boolean {
                return DeviceInfoUtil.isSuspiciousDevice(this@InformedConsentActivity)
            }
        }

    /**
     * Both wrapper views delegate to the same informedConsentView, so their navigation goes
     * through the same nav host fragment.
     */
    private val informedConsentSensorsView: InformedConsentCoupleSensorsView =
        InformedConsentCoupleSensorsView(informedConsentView)

    private val thirdPartyAppView: InformedConsentThirdPartyAppView =
        InformedConsentThirdPartyAppView(informedConsentView)

    /**
     * These presenters are built as fields during activity construction, so the lanterenXS
     * instance and its dbHelper must already be usable when the activity is instantiated.
     */
    private val coupleSensorsPresenter =
        InformedConsentCoupleSensorsPresenter(
            informedConsentSensorsView,
            lanterenXS.getInstance().dbHelper.algorithmDao,
        )

    /**
     * The app list is read once here, so preference changes made later are not seen by this
     * presenter.
     */
    private val thirdPartyAppPresenter = InformedConsentThirdPartyAppPresenter(
        thirdPartyAppView,
        informedConsentView.getThirdPartyApps()
    )

    /**
     * Coordinates the two sub-presenters and receives the consent DAO along with the temporary and
     * persistent signature paths.
     */
    private val informedConsentPresenter = InformedConsentPresenter(
        informedConsentView, coupleSensorsPresenter, thirdPartyAppPresenter,
        lanterenXS.getInstance().dbHelper.informedConsentDao,
        InformedConsentSignatureFragment.SIGNATURE_TEMP_PATH,
        InformedConsentSignatureFragment.SIGNATURE_PERSISTENT_PATH
    )

    /**
     * Pops one destination. When there is nothing left to pop, as on the first page, the activity
     * finishes instead.
     */
    private fun navigateBack(navController: NavController) {
        if (!navController.popBackStack()) {
            finish()
        }
    }

    /**
     * Throws if a result arrives before the nav host fragment has been set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the page the nav host shows, which started their request.
        fragment!!.childFragmentManager.primaryNavigationFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backPress = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val navController = fragment!!.navController
                // On either third-party page, the app presenter steps back one description before
                // the stack is popped, so its position stays in step with the shown page.
                if (navController.currentDestination?.id == R.id.thirdPartyAppFragment) {
                    thirdPartyAppPresenter.moveToPreviousAppDescription()
                } else if (navController.currentDestination?.id == R.id.thirdPartyAppOverview) {
                    thirdPartyAppPresenter.moveToPreviousAppDescription()
                }
                // The sensor presenter steps back in the same way on either sensor page. On other
                // pages neither presenter moves and only the stack is popped.
                if (navController.currentDestination?.id == R.id.coupleLanterenSensorFragment) {
                    coupleSensorsPresenter.moveToPrevious()
                } else if (navController.currentDestination?.id == R.id.coupleSensorOverviewFragment) {
                    coupleSensorsPresenter.moveToPrevious()
                }
                // The page returned to starts with Next enabled and without the finish button.
                viewModel.showFinishButton.value = false
                viewModel.enableNext.value = true
                navigateBack(navController)
            }
        }
        onBackPressedDispatcher.addCallback(this, backPress)
        // Keeps the back-press callback's enabled flag in sync with the view model
        lifecycleScope.launch {
            // Collection runs while the activity is at least CREATED.
            // Until the first value arrives, the callback keeps the enabled flag it was given, which is true.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.enableBackPress.collect { backPress.isEnabled = it }
            }
        }

        // Title, finish-button state and Next are read from view-model values. While enableNext is
        // false, onNextClick gets null instead of a handler.
        setContent {
            LanterenComposeTheme {
                LanterenNavigation(
                    viewBindingFactory = InformedConsentFragmentContainerBinding::inflate,
                    title = viewModel.title.value,
                    isLastStep = viewModel.showFinishButton.value,
                    onBackClick = { backPress.handleOnBackPressed() },
                    onNextClick = if (viewModel.enableNext.value) ::triggerNavigation else null,
                    onUpdate = { binding ->
                        fragment = binding.navHostFragment.getFragment()
                        fragment!!.navController.setGraph(R.navigation.informed_consent_navigation,
                            InformedConsentLanterenFragmentArgs(informedConsentPresenter.getLanterenInformedConsentHtml()).toBundle())
                    },
                )
            }
        }

        // Restores the selected algorithm id only when one was saved.
        savedInstanceState?.let {
            if (it.containsKey("actualId")) {
                coupleSensorsPresenter.setActualAlgorithmId(
                    it.getInt("actualId")
                )
            }
        }

        // The app description is also restored only when "actualId" exists, and both keys are
        // written together in onSaveInstanceState. A null or empty string leaves the presenter
        // unchanged.
        savedInstanceState?.let {
            if (it.containsKey("actualId")) {
                val json = it.getString("actualThirdPartyApp")
                if (!json.isNullOrEmpty()) {
                    thirdPartyAppPresenter.setActualAppDescription(
                        Json.decodeFromString<ThirdPartyDescription<out ThirdPartyInitialData>?>(json))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home item goes through the same back handling as the system back button.
        return if (item.itemId == android.R.id.home) {
            backPress.handleOnBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("actualId", coupleSensorsPresenter.getActualAlgorithmId())
        // The description may be null and is then encoded as JSON null, which the nullable decode
        // in onCreate accepts.
        outState.putString(
            "actualThirdPartyApp",
            Json.encodeToString(thirdPartyAppPresenter.getActualAppDescription())
        )
    }

    /**
     * Sets the main presenter's device-information skip flag.
     */
    fun setShouldSkipDeviceInformation(shouldSkipSensorCoupling: Boolean) {
        informedConsentPresenter.shouldSkipDeviceInformation = shouldSkipSensorCoupling
    }

    /**
     * Sets the main presenter's sensor-coupling skip flag.
     */
    fun setShouldSkipSensorCoupling(shouldSkipSensorCoupling: Boolean) {
        informedConsentPresenter.shouldSkipSensorCoupling = shouldSkipSensorCoupling
    }

    /**
     * Lets the presenter choose the next step from the current destination id. It does nothing
     * when there is no destination and throws when the nav host is not yet set.
     */
    fun triggerNavigation() {
        val currentDestinationId = fragment!!.navController.currentDestination?.id
        if (currentDestinationId != null) {
            informedConsentPresenter.triggerNavigation(currentDestinationId)
        }
    }
}
