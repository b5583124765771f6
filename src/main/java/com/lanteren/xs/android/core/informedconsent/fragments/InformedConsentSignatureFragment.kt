/*
 * Lets the user draw a signature and keeps it across pauses: on pause the drawn bitmap is written
 * to a cache file through the presenter, and on resume it is read back into the drawing area. The
 * activity view model's enableNext flag tracks whether a signature exists, and is set by the
 * drawing callback, the clear button and the resume check. The cache file is deleted on clear and
 * on destroy.
 */
package com.lanteren.xs.android.core.informedconsent.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.SignatureFragmentBinding
import com.lanteren.xs.android.core.informedconsent.activity.InformedConsentActivityViewModel
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentSignatureContract
import com.lanteren.xs.android.core.informedconsent.presenter.InformedConsentSignaturePresenter

/**
 * This shows an area where the user can draw a signature, together with a clear button to delete
 * all drawings made by the user. The next step is enabled once a signature exists.
 */
class InformedConsentSignatureFragment : Fragment(R.layout.signature_fragment),
    InformedConsentSignatureContract.View {

    private lateinit var presenter: InformedConsentSignatureContract.Presenter
    private val binding: SignatureFragmentBinding by viewBinding(SignatureFragmentBinding::bind)
    private val activityViewModel: InformedConsentActivityViewModel by activityViewModels()

    companion object {
        @JvmField
        val SIGNATURE_TEMP_PATH = "${lanterenXS.getInstance().cachePath}/sig.tmp"
        @JvmField
        val SIGNATURE_PERSISTENT_PATH = "${lanterenXS.getInstance().rootPath}/signature.png"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its presenter across configuration changes, so a rotation does
        // not rerun onCreate or onDestroy and does not delete the cache file.
        retainInstance = true
        presenter =
            InformedConsentSignaturePresenter(this, SIGNATURE_TEMP_PATH)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.deleteSignatureCacheFile()
    }

    override fun onPause() {
        super.onPause()
        // A null bitmap writes nothing, which leaves any earlier cache file in place.
        val signatureBitmap = binding.signatureArea.bitmap
        if (signatureBitmap != null) {
            presenter.saveBitmapToCache(signatureBitmap)
        }
    }

    override fun onResume() {
        super.onResume()
        val bitmap = presenter.bitmapFromPath
        if (bitmap != null) {
            binding.signatureArea.loadSavedBitmap(bitmap)
        }
        // Overrides the false set in onViewCreated, which runs before onResume, so a restored
        // signature enables next again.
        activityViewModel.enableNext.value = bitmap != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityViewModel.title.value = getString(R.string.signature_title)
        activityViewModel.enableNext.value = false
        requireActivity().lifecycleScope.launchWhenCreated {
            binding.apply {
                signatureArea.isSignedCallback = { enableNextButton ->
                    activityViewModel.enableNext.value = enableNextButton
                }
                clearButton.setOnClickListener {
                    activityViewModel.enableNext.value = false
                    signatureArea.clearSignature()
                    // Deleting the cache file as well keeps onResume from reloading the cleared
                    // signature.
                    presenter.deleteSignatureCacheFile()
                }
            }
        }
    }

    override fun setPresenter(presenter: InformedConsentSignatureContract.Presenter) {
        // The presenter is created in onCreate, so nothing is set here.
    }
}
