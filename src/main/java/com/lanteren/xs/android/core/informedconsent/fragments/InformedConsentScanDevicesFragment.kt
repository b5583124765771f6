/*
 * Shows nearby BLE devices found by a scan and returns the one the user picks to the previous
 * screen. onCreate builds an RxBleClient and a presenter bound to this view, onResume starts the
 * presenter and onStop stops it. The presenter feeds each ScanResult into the adapter through
 * addNewScanResult and reports failures through showError. Tapping a device packs its MAC address
 * and name under the companion keys and navigates back with that Bundle. While this fragment
 * exists, the activity's enableBackPress is false; onDestroy sets it back to true.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.snackbar.Snackbar
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.FragmentScanDevicesBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentScanDevicesContract
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentScanDevicesPresenter
import com.lanteren.xs.android.core.informedconsent.views.BleDevicesAdapter
import com.lanteren.xs.android.core.utils.navigateBackWithResult
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import by.kirich1409.viewbindingdelegate.viewBinding
import com.polidea.rxandroidble2.scan.ScanResult

class InformedConsentScanDevicesFragment : Fragment(R.layout.fragment_scan_devices),
    InformedConsentScanDevicesContract.View {
    /**
     * The binding is read from the fragment's view, so it should only be used while a view exists.
     */
    private val binding : FragmentScanDevicesBinding by viewBinding(FragmentScanDevicesBinding::bind)
    /**
     * The adapter lives as long as the fragment instance and reports taps to onAdapterItemClick.
     */
    private val adapter = BleDevicesAdapter(this::onAdapterItemClick)

    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()

    /**
     * Assigned in onCreate or replaced through setPresenter; onResume and onStop rely on it
     * already being set.
     */
    private lateinit var presenter: InformedConsentScanDevicesContract.Presenter

    private fun configureAdapter() {
        binding.bleDevices.layoutManager = LinearLayoutManager(requireActivity())

        // Avoid item flicker when an entry is updated with a new scan result
        (binding.bleDevices.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)

        binding.bleDevices.adapter = adapter
    }

    private fun onAdapterItemClick(peripheral: RxBleDevice) {
        val result = Bundle()
        result.putString(MAC_ADDRESS_KEY, peripheral.macAddress)
        result.putString(NAME_ADDRESS_KEY, peripheral.name)

        val navController = findNavController()
        // Hands the result Bundle to navigateBackWithResult along with the parent fragment
        // manager.
        navController.navigateBackWithResult(parentFragmentManager, result)
    }

    override fun addNewScanResult(device: ScanResult) {
        adapter.addNewScanResult(device)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The shared enableBackPress flag is turned off here and only turned back on in onDestroy.
        activityViewModel.enableBackPress.value = false
        // Back press is handled by the navigation controller while scanning
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Because the callback is tied to viewLifecycleOwner, it is removed when the
                    // view is destroyed.
                    this@InformedConsentScanDevicesFragment.findNavController().navigateUp()
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new RxBleClient is created each time the fragment is created, and this fragment is
        // passed to the presenter as its view.
        val client = RxBleClient.create(requireContext())
        presenter = InformedConsentScanDevicesPresenter(client, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        activityViewModel.enableBackPress.value = true
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume but stop runs only in onStop, so a pause followed by a resume
        // calls start again without a stop in between.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureAdapter()
    }

    override fun showError(errorMessage: String) {
        // The message is shown as a long Snackbar anchored to the content view.
        Snackbar.make(binding.content, errorMessage, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Replaces the presenter built in onCreate.
     */
    override fun setPresenter(presenter: InformedConsentScanDevicesContract.Presenter) {
        this.presenter = presenter
    }

    companion object {
        /**
         * The screen that receives the result reads the device's MAC address and name under these
         * keys.
         */
        @JvmStatic
        val MAC_ADDRESS_KEY = "SENSOR_MAC"
        @JvmStatic
        val NAME_ADDRESS_KEY = "SENSOR_NAME"
    }
}
