package com.lanteren.xs.android.core.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.Gson
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.BarcodeScannerActivity
import com.lanteren.xs.android.core.activities.ControlServiceActivity
import com.lanteren.xs.android.core.activities.CoupleActivity
import com.lanteren.xs.android.core.appintro.LanterenAppIntro
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.communication.CoupleTask
import com.lanteren.xs.android.core.databinding.CoupleFragmentBinding
import com.lanteren.xs.android.core.listeners.CoupleListener
import com.lanteren.xs.android.core.utils.DeviceInfoUtil
import dev.doubledot.doki.api.models.DokiManufacturer
import dev.doubledot.doki.api.tasks.DokiApi
import dev.doubledot.doki.api.tasks.DokiApiCallback
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * Emits a DokiStartEvent when the lookup starts, then one DokiSucessEvent and completes. An API
 * error cancels the flow with that error as the cause.
 */
fun DokiApi.getManufacturerFlow(): Flow<DokiEvent> = callbackFlow {
    setCallback(object : DokiApiCallback {
        override fun onSuccess(response: DokiManufacturer?) {
            trySend(DokiSucessEvent(Gson().toJson(response)))
            channel.close()
        }

        override fun onError(error: Throwable) {
            cancel(CancellationException("Api Error", error))
        }

        override fun onStart() {
            trySend(DokiStartEvent())
        }

    })
    // The lookup key is the device manufacturer in lowercase with spaces turned into hyphens, e.g.
    // "Some Brand" becomes "some-brand".
    getManufacturer(Build.MANUFACTURER.lowercase(Locale.getDefault()).replace(" ", "-"))
    awaitClose {
        cancel()
    }
}

/**
 * The coupling screen: the participant and researcher buttons scan the study's QR code with
 * BarcodeScannerActivity (the camera permission is asked first); the scanned URL, or the one
 * CoupleActivity was given (extra "URL"), starts lanterenXS.startCoupleTask. With extra REFRESH the
 * coupled study is synced at once. The task's progress and error texts show below the buttons;
 * coupled, the control screen follows. The demo button shows the app's intro. Meanwhile the
 * manufacturer's help (Doki) is stored under MANUFACTURER_INFORMATION for the consent pages.
 */
class CoupleFragment : Fragment(R.layout.couple_fragment), CoupleListener {

    private val binding: CoupleFragmentBinding by viewBinding(CoupleFragmentBinding::bind)

    private var coupleTask: CoupleTask? = null

    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            startScanner()
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.couple_camera_permission_dialog_title)
                .setMessage(R.string.couple_camera_permission_dialog_message)
                .setNegativeButton(R.string.couple_camera_permission_dialog_negative, null)
                .show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.coupleButtonParticipant.setOnClickListener { scan(true) }
        binding.coupleButtonResearcher.setOnClickListener { scan(false) }
        binding.coupleDemoButton.setOnClickListener {
            startActivity(Intent(requireContext(), LanterenAppIntro::class.java).putExtra("MANUAL_START", true))
        }
        lookUpManufacturer()

        // Only on the first creation, so a rotation does not couple twice.
        if (savedInstanceState == null) {
            val intent = requireActivity().intent
            if (intent.hasExtra(CoupleActivity.REFRESH)) {
                couple(null)
            } else {
                intent.getStringExtra("URL")?.let { couple(it) }
            }
        } else {
            // A task still running from before the rotation reports to this view.
            coupleTask = lanterenXS.getInstance().coupleTask?.also {
                it.addCoupledListener(this)
                binding.textView1.text = it.lastProgressUpdate
            }
        }
    }

    private fun scan(participant: Boolean) {
        requireActivity().intent.putExtra(CoupleActivity.PARTICIPANT, participant)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner()
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    // Started from the activity, which hands the result on to onActivityResult here.
    private fun startScanner() {
        requireActivity().startActivityForResult(
            Intent(requireContext(), BarcodeScannerActivity::class.java),
            BarcodeScannerActivity.REQUEST_CODE
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BarcodeScannerActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra(BarcodeScannerActivity.SCAN_RESULT)?.let { couple(it) }
        }
    }

    private fun couple(url: String?) {
        coupleTask = lanterenXS.getInstance().startCoupleTask(requireActivity().intent, url)
        coupleTask?.addCoupledListener(this)
    }

    override fun progressUpdate(message: String) {
        binding.textView1.text = message
    }

    // The task ends with its error text, or an empty one once the app is coupled.
    override fun coupleComplete(study: String?) {
        onCanceled()
        if (study.isNullOrEmpty()) {
            // A refresh goes back to the control screen that asked for it.
            if (!requireActivity().intent.hasExtra(CoupleActivity.REFRESH)) {
                startActivity(Intent(requireContext(), ControlServiceActivity::class.java))
            }
            requireActivity().finish()
        } else {
            binding.textView1.text = study
        }
    }

    override fun onCanceled() {
        coupleTask?.removeCoupleListener(this)
        coupleTask = null
    }

    override fun onDestroyView() {
        onCanceled()
        super.onDestroyView()
    }

    private fun lookUpManufacturer() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            DokiApi().getManufacturerFlow().collect { event ->
                if (event is DokiSucessEvent) {
                    prefs.edit().putString(DeviceInfoUtil.MANUFACTURER_INFORMATION_KEY, event.json).apply()
                }
            }
        }
    }
}
