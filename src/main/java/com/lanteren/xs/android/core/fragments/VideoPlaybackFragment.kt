/*
 * Plays a video in this fragment and returns the point where viewing stopped to the calling
 * activity. The video path, a start point given as a fraction of the duration and an auto-start
 * flag come from the host activity's intent extras. When the video is prepared it seeks to that
 * start point, then lets restoreSavedState override it, then shows the controller. onPause stores
 * the position and playing state, and onSaveInstanceState writes them to the bundle. The inner
 * controller swaps the system MediaController's buttons for its own and switches between sticky
 * immersive and normal system UI.
 */
package com.lanteren.xs.android.core.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.Toast
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.databinding.FragmentVideoplaybackBinding

import by.kirich1409.viewbindingdelegate.viewBinding

class VideoPlaybackFragment : Fragment(R.layout.fragment_videoplayback) {


    /**
     * Milliseconds captured in onPause; 0 means nothing was captured, so restoreSavedState falls
     * back to the bundle.
     */
    private var savedPosition = 0
    private var savedIsPlaying = false
    private var url: String? = null
    /**
     * Fraction of the duration: 0.25 of a 200000 ms video starts at 50000 ms.
     */
    private var position = 0.0
    private var autoStart = true
    private var controller: LanterenMediaController? = null

    private val binding: FragmentVideoplaybackBinding by viewBinding(FragmentVideoplaybackBinding::bind)
    private val videoView: VideoView
        get() = binding.videoView

    override fun onCreate(savedInstanceState: Bundle?) {

        // Each extra is read only if present, so the field defaults above apply otherwise.
        requireActivity().intent.let {
            if (it.hasExtra("url")) url = it.getStringExtra("url")
            if (it.hasExtra("position")) position = it.getDoubleExtra("position", 0.0)
            if (it.hasExtra("autoStart")) autoStart = it.getBooleanExtra("autoStart", true)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        // Captured before pause() because isPlaying would read false afterwards.
        savedPosition = videoView.currentPosition
        savedIsPlaying = videoView.isPlaying


        videoView.pause()

        super.onPause()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", savedPosition)
        outState.putBoolean("isPlaying", savedIsPlaying)

        super.onSaveInstanceState(outState)
    }


    /**
     * In-memory state from onPause wins, then the recreated bundle, then autoStart; a position of
     * exactly 0 counts as nothing saved.
     */
    private fun restoreSavedState(savedInstanceState: Bundle?) {
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition)
            if (savedIsPlaying) videoView.start()
        } else if (savedInstanceState != null) {
            videoView.seekTo(savedInstanceState.getInt("position", 0))
            if (savedInstanceState.getBoolean("isPlaying", false)) videoView.start()
        } else if (autoStart) {
            videoView.start()
        }
    }


    /**
     * The fraction is returned as the "position" extra with RESULT_OK, and the host activity is
     * finished.
     */
    private fun setResultAndFinish(relativePosition: Double) {
        val result = Intent().apply { putExtra("position", relativePosition) }
        requireActivity().run {
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }


    inner class LanterenMediaController(context: Context?) : MediaController(context) {


        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Duration is converted to Double so the division is not integer division: 30000 /
            // 120000.0 gives 0.25, not 0. The event is still passed to super afterwards.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) setResultAndFinish(videoView.currentPosition / videoView.duration.toDouble())

            return super.dispatchKeyEvent(event)
        }

        override fun show() {
            super.show()
            // Showing the controls keeps a stable fullscreen layout but clears the hide flags, so
            // the navigation bar reappears.
            enableSystemUI(true)
        }


        override fun hide() {
            super.hide()
            // Hiding the controls enters sticky immersive mode, which hides both the status and
            // navigation bars.
            enableSystemUI(false)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // Applied on every layout pass before super, so the system controller's buttons are
            // looked up by their framework ids and restyled each time.
            overridePlayPause()
            overrideSeekbar()
            overrideRewind()
            overrideFastForward()

            super.onLayout(changed, left, top, right, bottom)
        }

        private fun enableSystemUI(show: Boolean) {
            activity?.let {
                if (show) {
                    it.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                } else {
                    it.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            }
        }

        private fun overridePlayPause() {
            val buttonId: Int
            val playPauseView = findViewById<View>(Resources.getSystem().getIdentifier("pause", "id", "android")) as ImageButton

            // The icon reflects the playing state at layout time.
            if (videoView.isPlaying) {
                buttonId = R.drawable.ic_pause_white_36dp
            } else {
                buttonId = R.drawable.ic_play_arrow_white_36dp
            }
            playPauseView.setImageResource(buttonId)
        }

        private fun overrideSeekbar() {
            val progressBar = findViewById<View>(Resources.getSystem().getIdentifier("mediacontroller_progress", "id", "android")) as SeekBar
            // Clearing the listener means dragging the bar no longer seeks the video.
            progressBar.setOnSeekBarChangeListener(null)
        }

        private fun overrideRewind() {
            val rewindView = findViewById<View>(Resources.getSystem().getIdentifier("rew", "id", "android")) as ImageButton
            rewindView.setImageResource(R.drawable.ic_replay_10_white_36dp)
            val mediaController = this
            rewindView.setOnClickListener {
                // Jumps back 10000 ms and keeps the controls visible for 3000 ms; under 10 s of
                // progress the offset passed is negative.
                videoView.seekTo(videoView.currentPosition - 10000)
                mediaController.show(3000)
            }
        }

        // The fast-forward button is used as a close button that reports the relative position
        private fun overrideFastForward() {
            val ffwdView = findViewById<View>(Resources.getSystem().getIdentifier("ffwd", "id", "android")) as ImageButton
            ffwdView.setImageResource(R.drawable.ic_clear_white_36dp)
            ffwdView.setOnClickListener { setResultAndFinish(videoView.currentPosition / videoView.duration.toDouble()) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controller is created here but only attached once the video is prepared.
        controller = LanterenMediaController(context)

        url?.let { url ->
            videoView
                .apply {
                    setVideoPath(url)

                    setOnPreparedListener {
                        videoView.setMediaController(controller)
                        // Seeks to fraction times duration, for example 0.5 × 90000 = 45000 ms;
                        // restoreSavedState may seek again right after.
                        videoView.seekTo((position * duration).toInt())

                        restoreSavedState(savedInstanceState)

                        // Non-null because the controller is assigned in onViewCreated before this
                        // listener can run.
                        controller!!.show()
                    }

                    setOnCompletionListener {
                        stopPlayback()
                        // Completion always reports 1.0, the end of the video.
                        setResultAndFinish(1.0)
                    }
                }
        } ?: lanterenXS.getInstance().showToast(getString(R.string.video_url_is_null), Toast.LENGTH_LONG)
    }
}
