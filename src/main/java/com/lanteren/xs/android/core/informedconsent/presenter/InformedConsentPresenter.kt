/*
 * Runs the informed-consent onboarding flow: each screen calls triggerNavigation with its own
 * destination id, and the presenter picks the next screen from the current permissions, device
 * state and the progress of the two sub-presenters. The consent record is read once at
 * construction and supplies the study HTML, the app HTML and the signature flag; when it is
 * missing these become empty strings and false. Sensor coupling and third-party app descriptions
 * are stepped through by the injected sub-presenters, whose hasNext and navigateToNext calls
 * decide when the flow moves on. Every finishing path goes through acceptAndStart, which keeps the
 * signature, stores acceptance and asks the view to finish.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import android.Manifest
import android.os.Build
import com.j256.ormlite.dao.Dao
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.database.model.InformedConsent
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentCoupleSensorsContract
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentAccessibilityFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentBackgroundLocationDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentCoupleSensorOverviewFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentDeviceCompatibilityFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentDeviceCompatibilityOverviewFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentLanterenFragmentDirections
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentArgs
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentPermissionFragmentDirections
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.FileUtil
import java.io.File
import java.io.IOException
import java.sql.SQLException
import timber.log.Timber

class InformedConsentPresenter constructor(
    private val view: InformedConsentContract.View,
    private val coupleSensorsPresenter: InformedConsentCoupleSensorsContract.Presenter,
    private val thirdPartyAppPresenter: InformedConsentThirdPartyAppContract.Presenter,
    private val informedConsentDao: Dao<InformedConsent, Int>,
    private val signatureTmpPath: String,
    private val signaturePersistentPath: String,
) : InformedConsentContract.Presenter {

    /**
     * First consent row, or null when the table is empty or the query failed; every getter below
     * falls back to an empty or false value when it is null.
     */
    private val informedConsent: InformedConsent?

    override var shouldSkipDeviceInformation = false

    /**
     * Both skip flags are set from outside and read only in the overview branches of
     * triggerNavigation, where a true value bypasses the matching detail screen.
     */
    override var shouldSkipSensorCoupling = false

    init {
        // A SQLException is logged and treated as an empty table, so construction still succeeds
        // and the presenter runs without a record.
        val informedConsents = try {
            informedConsentDao.queryForAll()
        } catch (e: SQLException) {
            Timber.e(e)
            emptyList()
        }
        // Only the first row is used; any further rows are ignored.
        informedConsent = if (informedConsents.isNotEmpty()) {
            informedConsents[0]
        } else {
            null
        }
    }

    /**
     * The signature is copied before acceptance is stored. If the copy throws an IOException it is
     * only logged, and acceptance is still recorded and the view still finishes.
     */
    private fun acceptAndStart() {
        copySignatureAndDeleteTemp()
        acceptInformedConsent()
        view.finishAndStartSampling()
    }

    /**
     * Does nothing when no record was loaded; otherwise it sets the accepted flag on the cached
     * row and writes it back.
     */
    override fun acceptInformedConsent() {
        informedConsent?.let {
            it.accepted = true
            informedConsentDao.createOrUpdate(it)
        }
    }

    /**
     * Runs only when the record requires a signature. The temp file is deleted only after the copy
     * returns without an IOException, so a failed copy leaves the temp file in place.
     */
    override fun copySignatureAndDeleteTemp() {
        if (isSignatureRequired()) {
            try {
                FileUtil.copyfile(signatureTmpPath, signaturePersistentPath)
                File(signatureTmpPath).delete()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }

    /**
     * An empty result is read by triggerNavigation as "no study consent screen", so that screen is
     * skipped.
     */
    override fun getInformedConsentStudyHtmlValue(): String {
        return informedConsent?.studyHtmlValue ?: ""
    }

    override fun getLanterenInformedConsentHtml(): String {
        return informedConsent?.appHtmlValue ?: ""
    }

    override fun isSignatureRequired(): Boolean {
        return informedConsent?.signatureRequired ?: false
    }

    override fun start() {
        // Implement for Base class
    }

    override fun stop() {
        // Implement for Base class
    }

    /**
     * All flags are recomputed from live state on every call, so the choice always reflects the
     * current sub-presenter positions and the current permission list.
     */
    override fun triggerNavigation(id: Int) {
        // True when the view uses no third-party apps and the app presenter has no further
        // description to show.
        val afterLastAppNavigation =
            !view.getUsesThirdPartyApps() && !thirdPartyAppPresenter.hasNextAppDescription()
        // True when the device is not flagged as suspicious and no sensor algorithm is left to
        // couple.
        val afterCoupleSensorsNavigation =
            !view.isSuspiciousDevice() && !coupleSensorsPresenter.hasNextAlgorithm()
        // True when background location is among the requested permissions and the version check
        // against Q passes, meaning a background-location screen still follows.
        val finishedBackgroundPermissionEvent =
            view.getPermissions().contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                    AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)
        // True when either the custom lock permission or GET_TASKS is requested; these lead to the
        // accessibility screen.
        val usingPermissionGrantedByDevice =
            view.getPermissions().contains("com.lanteren.xs.android.permission.LOCK_OTHER_APPS") ||
                    view.getPermissions().contains(Manifest.permission.GET_TASKS)


        // Screens run in a fixed order: app consent, study consent, signature, permissions,
        // accessibility, background location, device information, sensor coupling, third-party
        // apps, then finish. Each branch skips ahead to the first later step that still applies.
        when (id) {
            R.id.lanterenInformedConsentFragment -> {
                // A non-empty study HTML opens the study consent screen, with the HTML passed as
                // its argument. Otherwise the flow goes to the signature screen or straight to
                // permissions.
                if (getInformedConsentStudyHtmlValue().isNotEmpty()) {
                    view.navigateTo(
                        InformedConsentLanterenFragmentDirections.actionConfiguredInformedConsent(
                            getInformedConsentStudyHtmlValue()
                        )
                    )
                } else if (isSignatureRequired()) {
                    view.navigateTo(InformedConsentLanterenFragmentDirections.actionSignature())
                } else {
                    // The boolean is true only when no later step remains. For example, with no
                    // apps, no sensors, no background location and no device-granted permission it
                    // is true; any one of them makes it false.
                    val args = InformedConsentPermissionFragmentArgs(
                        view.getPermissions(),
                        (afterLastAppNavigation && afterCoupleSensorsNavigation &&
                                !finishedBackgroundPermissionEvent && !usingPermissionGrantedByDevice),
                    )
                    view.navigateTo(
                        InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                        args.toBundle()
                    )
                }
            }
            // Same choice as the app consent branch but without the study check, so the study
            // screen is not shown twice.
            R.id.informedConsentFragment -> {
                if (isSignatureRequired()) {
                    view.navigateTo(InformedConsentLanterenFragmentDirections.actionSignature())
                } else {
                    val args = InformedConsentPermissionFragmentArgs(
                        view.getPermissions(),
                        (afterLastAppNavigation && afterCoupleSensorsNavigation &&
                                !finishedBackgroundPermissionEvent && !usingPermissionGrantedByDevice),
                    )
                    view.navigateTo(
                        InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                        args.toBundle()
                    )
                }
            }
            // The signature screen always leads to permissions, with the same last-step boolean.
            R.id.signatureFragment -> {
                val args = InformedConsentPermissionFragmentArgs(
                    view.getPermissions(),
                    (afterLastAppNavigation && afterCoupleSensorsNavigation &&
                            !finishedBackgroundPermissionEvent && !usingPermissionGrantedByDevice),
                )
                view.navigateTo(
                    InformedConsentLanterenFragmentDirections.actionPermissions().actionId,
                    args.toBundle()
                )
            }
            R.id.permissionFragment -> {
                // Accessibility comes before background location. Each later screen's boolean
                // drops the conditions already handled before it, so the accessibility flag leaves
                // out usingPermissionGrantedByDevice.
                if (usingPermissionGrantedByDevice) {
                    view.navigateTo(
                        InformedConsentPermissionFragmentDirections.actionAccessibilityPermission(
                            (afterLastAppNavigation && afterCoupleSensorsNavigation && !finishedBackgroundPermissionEvent),
                        )
                    )
                } else if (finishedBackgroundPermissionEvent) {
                    view.navigateTo(
                        InformedConsentPermissionFragmentDirections.actionBackgroundPermission(
                            (afterLastAppNavigation && afterCoupleSensorsNavigation),
                        )
                    )
                } else if (view.isSuspiciousDevice()) {
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionShowDeviceInformationOverview())
                } else if (coupleSensorsPresenter.hasNextAlgorithm()) {
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionCoupleSensorOverview())
                } else if (view.getUsesThirdPartyApps()) {
                    view.navigateTo(InformedConsentPermissionFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    // No permission screen, device check, sensor or app step remains, so the flow
                    // finishes here.
                    acceptAndStart()
                }
            }
            R.id.accessibilityPermissionFragment -> {
                // The same chain as the permission branch, starting one step later because the
                // accessibility step is done.
                if (finishedBackgroundPermissionEvent) {
                    view.navigateTo(
                        InformedConsentAccessibilityFragmentDirections.actionBackgroundPermission(
                            (afterLastAppNavigation && afterCoupleSensorsNavigation)
                        )
                    )
                } else if (view.isSuspiciousDevice()) {
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionShowDeviceInformationOverview())
                } else if (coupleSensorsPresenter.hasNextAlgorithm()) {
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionCoupleSensorOverview())
                } else if (view.getUsesThirdPartyApps()) {
                    view.navigateTo(InformedConsentAccessibilityFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    acceptAndStart()
                }
            }
            // Both permission steps are done, so only the device, sensor and app checks remain.
            R.id.backgroundPermissionFragment -> {
                if (view.isSuspiciousDevice()) {
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionShowDeviceInformationOverview())
                } else if (coupleSensorsPresenter.hasNextAlgorithm()) {
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionCoupleSensorOverview())
                } else if (view.getUsesThirdPartyApps()) {
                    view.navigateTo(InformedConsentBackgroundLocationDirections.actionThirdPartyAppOverview())
                } else {
                    acceptAndStart()
                }
            }
            // A false return from navigateToNextAppDescription means no further description was
            // opened, and that ends the flow.
            R.id.thirdPartyAppFragment -> {
                // If last App Description is displayed
                if (!thirdPartyAppPresenter.navigateToNextAppDescription()) {
                    acceptAndStart()
                }
            }
            R.id.coupleLanterenSensorFragment -> {
                // A true result means the sensor presenter moved to another coupling screen, so
                // nothing else happens on this call.
                val navHappened = coupleSensorsPresenter.navigateToNextAlgorithm()

                // If all sensors are coupled
                if (!navHappened) {
                    if (view.getUsesThirdPartyApps()) {
                        view.navigateTo(InformedConsentCoupleSensorFragmentDirections.actionThirdPartyAppOverview())
                    } else {
                        acceptAndStart()
                    }
                }
            }
            R.id.thirdPartyAppOverview -> {
                // The overview hands control to the app presenter; unlike the app description
                // branch, the return value is not checked here.
                thirdPartyAppPresenter.navigateToNextAppDescription()
            }
            R.id.coupleSensorOverviewFragment -> {
                // When coupling is not skipped, the sensor presenter opens the first algorithm
                // screen and its return value is ignored.
                if (!shouldSkipSensorCoupling) {
                    coupleSensorsPresenter.navigateToNextAlgorithm()
                } else if (view.getUsesThirdPartyApps()) {
                    coupleSensorsPresenter.dropSensorTables()
                    view.navigateTo(InformedConsentCoupleSensorOverviewFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    // When coupling is skipped and nothing follows, the sensor tables are dropped
                    // before the flow finishes. The apps branch drops them as well.
                    coupleSensorsPresenter.dropSensorTables()
                    acceptAndStart()
                }
            }
            // Device compatibility is checked before sensor coupling, so only the sensor and app
            // steps can still follow.
            R.id.deviceCompatibilityFragment -> {
                if (coupleSensorsPresenter.hasNextAlgorithm()) {
                    view.navigateTo(InformedConsentDeviceCompatibilityFragmentDirections.actionCoupleSensorOverview())
                } else if (view.getUsesThirdPartyApps()) {
                    view.navigateTo(InformedConsentDeviceCompatibilityFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    acceptAndStart()
                }
            }
            R.id.deviceCompatibilityFragmentOverview -> {
                if (!shouldSkipDeviceInformation) {
                    // The argument is true when no sensor algorithm is left to couple, i.e. when
                    // this screen would be the last sensor-related step.
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionShowDeviceInformation(!coupleSensorsPresenter.hasNextAlgorithm()))
                } else if (coupleSensorsPresenter.hasNextAlgorithm()) {
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionCoupleSensorOverview())
                } else if (view.getUsesThirdPartyApps()) {
                    view.navigateTo(InformedConsentDeviceCompatibilityOverviewFragmentDirections.actionThirdPartyAppOverview())
                } else {
                    acceptAndStart()
                }
            }
        }
    }
}
