/*
 * Runs a full-screen camera scanner and returns the decoded text to the calling activity. onCreate
 * configures the decoder view. On each read, the code marks the code's points on an overlay,
 * replaces "&amp;" with "&", and then branches on the launching intent. If the intent has
 * BARCODE_ITEM, the text is returned at once; otherwise it must match one of two URL patterns. A
 * matching URL stops reading, shows a recognised message, beeps and returns the text as
 * SCAN_RESULT with RESULT_OK, while a non-matching one is logged and reported without ending the
 * scan. The camera starts in onResume and stops in onPause.
 */
package com.lanteren.xs.android.core.activities

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.ActivityBarcodescannerBinding
import timber.log.Timber
import java.io.IOException
import java.util.regex.Pattern

class BarcodeScannerActivity : AppCompatActivity() {
    /**
     * NONE means the lazy value takes no lock, so its first access must not race with another
     * thread.
     */
    private val binding: ActivityBarcodescannerBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityBarcodescannerBinding.inflate(
            layoutInflater
        )
    }
    /**
     * updateSnackBar sets this to true when it shows the snackbar, and the state listener in
     * onCreate resets it to false on state 0.
     */
    var snackBarIsShown = false

    companion object {
        const val BARCODE_ITEM = "BARCODE_ITEM"
        const val SCAN_RESULT = "SCAN_RESULT"
        /**
         * Matches only the whole string: http or https, a host made of letters, digits and the
         * characters + | ! : . -, then /api/v2/studies/<digits>/qrcode with nothing after it.
         */
        private const val lanterenGeneralURL = "^(https?)://[-a-zA-Z0-9+|!:.]*/api/v2/studies/\\d+/qrcode"
        /**
         * Uses the same host rule, followed by the token path with a studies and probands scope
         * and a trailing auth parameter.
         */
        private const val lanterenDedicatedURL = "^(https?)://[-a-zA-Z0-9+|!:.]*/api/v2/oauth/token\\?scope\\=/studies/\\d+/probands/\\d+&auth\\=[a-zA-z0-9]*"
        var REQUEST_CODE = 123 // identifies this scan request
        private const val BEEP_VOLUME = 0.10f
    }

    private fun playBeep() {
        val mgr = ContextCompat.getSystemService(this, AudioManager::class.java)!!
        // The beep plays only in normal ringer mode, so silent and vibrate modes skip it.
        if (mgr.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            val afd = resources.openRawResourceFd(R.raw.beep)
            val mp = MediaPlayer()
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // Once playback completes, the player stops and releases itself.
            mp.setOnCompletionListener {
                mp.stop()
                mp.release()
            }

            try {
                // The offset and length are needed because the raw resource sits inside a larger
                // file.
                mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
                mp.setVolume(BEEP_VOLUME, BEEP_VOLUME)
                mp.prepare()
                mp.start()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     *  Handles user feedback after a code interpretation is done
     *  @param isValid [Boolean] true or false
     * */
    private fun prepareUserFeedback(isValid: Boolean, data: String) {
        // Posted to the UI thread so that the view changes happen there, whatever thread calls
        // this method.
        runOnUiThread{
            if (isValid) {
                //prepare user feedback
                updateSnackBar(R.string.qr_code_recognized)

                binding.snackbar.show()
                playBeep()

                // sendResult finishes the activity, so a valid scan closes the screen after the
                // beep starts.
                sendResult(data)

            } else {
                updateSnackBar(R.string.qr_code_recognized_not_valid)
                binding.snackbar.show()
            }
        }
    }

    /**
     * checks if code scanned from tracked barcode matches general or dedicated url
     */
    private fun processTrackedBarcode(data: String) {
        val pattern1: Pattern = Pattern.compile(lanterenDedicatedURL)
        val pattern2: Pattern = Pattern.compile(lanterenGeneralURL)

        val matcher12: Boolean = Patterns.WEB_URL.matcher(data).matches()
        if (matcher12 && (pattern1.matcher(data).matches() ||
                    pattern2.matcher(data).matches())) {

                // stop scanning
                binding.qrdecoderview.setOnQRCodeReadListener(null)
                prepareUserFeedback(true, data)
        } else {
                // The listener stays set here, so the camera keeps trying after an invalid code.
                Timber.e(data)
                prepareUserFeedback(false, data)
            }
    }

    /**
     * returns data of scanned code to Intent
     */
    private fun sendResult(data: String) {
        val result = Intent()
        result.putExtra(SCAN_RESULT, data)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun updateSnackBar(resString: Int) {
        val snackbar = binding.snackbar
        if (snackbar.visibility != View.VISIBLE) {
            snackbar.visibility = View.VISIBLE
        }
        snackbar.text(getString(resString))
        // The flag stops repeated calls from re-showing a snackbar that is already visible.
        if (!snackBarIsShown) {
            snackBarIsShown = true
            snackbar.show()
        }
    }

    private fun ActivityBarcodescannerBinding.configureQRDecoderView(handler: Handler, removePoints: Runnable) {
        qrdecoderview.setQRDecodingEnabled(true)
        qrdecoderview.setAutofocusInterval(2000L)
        qrdecoderview.setTorchEnabled(false)
        qrdecoderview.setZOrderOnTop(false)
        qrdecoderview.setBackCamera()
        // Without BARCODE_ITEM, only QR codes are decoded.
        qrdecoderview.setQrCodeOnly(!intent.hasExtra(BARCODE_ITEM))
        qrdecoderview.setOnQRCodeReadListener { text, points ->
            pointsOverlayView.setPoints(points)
            // Removing and re-posting the callback clears the points 500 ms after the latest read,
            // so rapid reads keep them on screen.
            handler.removeCallbacks(removePoints)
            handler.postDelayed(removePoints, 500)
            // For example, "a&amp;b" becomes "a&b" before it is checked or returned.
            val processedText = "&amp;".toRegex().replace(text, "&")
            if (intent.hasExtra(BARCODE_ITEM)) {
                // In barcode mode, any decoded text is returned without URL checks.
                sendResult(processedText)
            } else {
                 processTrackedBarcode(processedText)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Tied to the main looper, so removePoints runs on the UI thread.
        val handler = Handler(mainLooper)
        val removePoints = Runnable { binding.pointsOverlayView.setPoints(arrayOf()) }

        binding.apply {
            configureQRDecoderView(handler, removePoints)
            snackbar.stateChangeListener{  _, _, state -> if (state == 0) snackBarIsShown = false }
        }

        //Fullscreen mode
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onPause() {
        super.onPause()
        binding.qrdecoderview.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        try {
            binding.qrdecoderview.startCamera()
        } catch (e: RuntimeException) {
            // If the camera fails to start, a long toast is shown and the activity stays open.
            lanterenXS.getInstance().showToast(getString(R.string.camera_error), Toast.LENGTH_LONG)
        }
    }
}
