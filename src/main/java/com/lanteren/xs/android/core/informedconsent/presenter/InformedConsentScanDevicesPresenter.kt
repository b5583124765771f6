/*
 * Scans for Bluetooth LE devices while the presenter is started and passes each matching result to
 * the view. The presenter registers itself with the view at construction. start subscribes to a
 * scan filtered by a name marker and a signal-strength threshold, and stop disposes that
 * subscription. Scan errors are shown in the view, and errors other than BleScanException are also
 * logged.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentScanDevicesContract
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import timber.log.Timber

class InformedConsentScanDevicesPresenter constructor(
    private val rxBleClient: RxBleClient,
    private val view: InformedConsentScanDevicesContract.View,
) : InformedConsentScanDevicesContract.Presenter {

    /**
     * Low-latency mode with every advertisement reported, so the same device can reach the view
     * many times.
     */
    private val scanSettings: ScanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        .build()

    /**
     * Holds the active scan between start and stop; it is null while no scan runs.
     */
    private var subscription: Disposable? = null

    init {
        view.setPresenter(this)
    }

    /**
     * A null exception message is shown as an empty string.
     */
    private fun handleException(throwable: Throwable) {
        if (throwable !is BleScanException) {
            Timber.e(throwable.toString())
        }
        view.showError(throwable.message ?: "")
    }

    /**
     * A device with no name never matches; the match is a case-sensitive substring check.
     */
    private fun isLanterenDevice(rxBleScanResult: ScanResult): Boolean {
        val name = rxBleScanResult.bleDevice.name
        if (name != null && name.contains("LANTEREN")) {
            return true
        }
        return false
    }

    private fun startBleDiscovery() {
        // The name filter runs first, then the signal check. For example, RSSI -65 passes, while
        // -70 and -80 are dropped because the comparison is strict.
        subscription = rxBleClient.scanBleDevices(scanSettings).filter { scanResult ->
            // Filter for Lanteren Devices
            isLanterenDevice(scanResult)
        }.filter { scanResult ->
            // Filter for RSSI: Skip distant devices
            scanResult.rssi > MIN_RSSI
        }.subscribe(
            { newScanResult ->
                // Add new found device to the view so it can be displayed.
                view.addNewScanResult(newScanResult)
            },
            { throwable ->
                handleException(
                    throwable
                )
            },
        )
    }

    /**
     * Clearing the field after dispose makes a second stop do nothing.
     */
    private fun stopBleDiscovery() {
        subscription?.dispose()
        subscription = null
    }

    override fun start() {
        startBleDiscovery()
    }

    override fun stop() {
        stopBleDiscovery()
    }

    companion object {
        /**
         * Lower bound in dBm, excluded from the allowed range.
         */
        @JvmStatic
        val MIN_RSSI = -70
    }
}
