/*
 * A form item that records audio into the form instance's folder, keeps the recording's file name
 * as its answer and plays it back through a media player with on-screen controls.
 * initWithPermissions builds the capture card, and when the prompt already holds an answer it
 * loads that file for playback. Each tap on the card toggles recording on or off. Stopping passes
 * the new file to setBinaryData, which deletes any earlier recording, and then createMediaPlayer
 * builds a new player and a new control card. The item acts as the MediaPlayerControl for the
 * controls and forwards each call to the current player, or returns 0 or false when there is none.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.github.ogapants.playercontrolview.PlayerControlView
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.configureWithStandardParameters
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber

@ItemFormatAnnotation(name = "Audio",
        description = "Record audio.",
        datatype = "binary",
        control = "upload",
        mediatype = "audio/*",
        category = "Multimedia",
        visibility = Level.BETA,
        androidPermissions = ["android.permission.RECORD_AUDIO"],
        weight = "20",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.AudioItem")
class AudioItem(context: Context,
                prompt: FormEntryPrompt,
                formController: IFormController) : OneTimePermissionItemFormat(context, prompt, formController), IBinaryWidget, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, IPausable {

    /**
     * Null until a file has loaded; createMediaPlayer releases it and replaces it on every call.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created once in initWithPermissions and reused for each recording, which is why the stop
     * branch resets it after stopping.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Full path of the current recording; it is set when recording starts and read when it stops.
     */
    private var path: String? = null
    private var mCaptureButton: CardView? = null
    /**
     * Decides which branch a tap on the capture card takes, and whether destroy must stop the
     * recorder before releasing it.
     */
    private var isRecording: Boolean = false
    /**
     * Set only in destroy. The control view's overridden hide does nothing until this is true, so
     * the controls stay visible while the item is alive.
     */
    private var isRemoved: Boolean = false

    private var mController: PlayerControlView? = null
    /**
     * Directory part of the instance path, with its trailing separator; recordings are written and
     * read here.
     */
    private var mInstanceFolder: String? = null
    /**
     * File name only, relative to the instance folder; null means there is no answer.
     */
    private var mBinaryName: String? = null
    private var mWaitingForData: Boolean = false

    /**
     * Return if we are waiting for binary data
     * @return true if waiting for binary data
     */
    override fun isWaitingForBinaryData(): Boolean = mWaitingForData

    private var cardTitleView: TextView? = null

    /**
     * Keeps the screen on while the item is in use and hides the soft keyboard. The context must
     * be an Activity.
     */
    override fun setFocus(context: Context) {
        val activity = context as Activity
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val inputManager = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * isRemoved is set before hide is called so the overridden hide really hides the controls. The
     * recorder is stopped only while a recording runs, because MediaRecorder.stop throws on a
     * recorder that was never started.
     */
    override fun destroy(context: Context) {
        if (mediaPlayer != null) {
            isRemoved = true
            mediaPlayer!!.release()
            if (mController != null) {
                mController!!.hide()
            }
            mController = null
        }
        mediaPlayer = null
        if (isRecording) {
            if (recorder != null) recorder!!.stop()
            if (recorder != null) recorder!!.reset()
        }
        if (recorder != null) recorder!!.release()
        (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        if (mCaptureButton != null) {
            mCaptureButton!!.cancelLongPress()
        }
    }

    /**
     * Deletes the recorded file and clears the file name; an existing player is left in place.
     */
    override fun clearAnswer() {
        deleteMedia()
    }

    /**
     * The answer is the bare file name, which createMediaPlayer and deleteMedia later resolve
     * against the instance folder.
     */
    override fun getAnswer(): IAnswerData? {
        return if (mBinaryName != null) {
            StringData(mBinaryName!!)
        } else {
            null
        }
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun getCurrentPosition(): Int {
        return if (mediaPlayer != null) {
            mediaPlayer!!.currentPosition
        } else {
            0
        }
    }

    override fun getDuration(): Int {
        return if (mediaPlayer != null) {
            mediaPlayer!!.duration
        } else {
            0
        }
    }

    /**
     * Resets all flags, so a second initialisation starts out idle, and then builds the capture
     * card.
     */
    override fun initWithPermissions() {
        isRemoved = false
        isRecording = false
        mWaitingForData = false

        val activity = context as FormEntryActivity
        // Keeps everything up to and including the last separator, so the instance path
        // "/a/b/form.xml" gives "/a/b/".
        mInstanceFolder = activity.getInstancePath().substring(
                0,
                activity.getInstancePath().lastIndexOf(File.separator) + 1)

        recorder = MediaRecorder()
        orientation = LinearLayout.VERTICAL

        val params = TableLayout.LayoutParams()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mCaptureButton = inflater.inflate(R.layout.button_cardview, null) as CardView
        cardTitleView = mCaptureButton!!.findViewById<View>(R.id.cardviewTitle) as TextView
        cardTitleView!!.setText(R.string.audio_capture)
        cardTitleView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toFloat())
        // A read-only prompt disables the card here and hides it completely further down.
        mCaptureButton!!.isEnabled = !mPrompt.isReadOnly
        mCaptureButton!!.layoutParams = params
        mCaptureButton!!.setOnClickListener {
            if (!isRecording) {
                isRecording = true
                // The file is named by the current time in milliseconds, for example folder +
                // separator + "1700000000000.3gpp".
                path = mInstanceFolder + File.separator + System.currentTimeMillis() + "." + THREEGP_EXTENSION
                // The card stays disabled for 1000 ms after recording starts, so a quick second
                // tap cannot stop the recorder at once. The delayed task re-enables it and
                // relabels it as the stop button.
                mCaptureButton!!.isEnabled = false
                recorder!!.let {
                    it.configureWithStandardParameters(path!!)
                    recorder!!.start()
                }

                val handler = Handler()
                handler.postDelayed({
                    mCaptureButton!!.isEnabled = true
                    if (cardTitleView != null) {
                        cardTitleView!!.setText(R.string.audio_capture_stop)
                    }
                }, 1000)

                lanterenXS.getInstance().showToast(
                        mCaptureButton!!.context.getString(R.string.audio_item_instructions),
                        Toast.LENGTH_LONG)
            }else{
                // stop followed by reset returns the shared recorder to its idle state, so the
                // next tap can configure it again.
                isRecording = false
                recorder?.stop()
                recorder?.reset()

                if (cardTitleView != null){
                    cardTitleView!!.setText(R.string.audio_capture)
                }
                // This must run before createMediaPlayer, which opens the file named by
                // mBinaryName; setBinaryData first deletes the previous recording.
                setBinaryData(File(path))
                createMediaPlayer()
            }
        }
        addView(mCaptureButton)
        // Restores an earlier answer from the prompt so that it can be played back at once.
        mBinaryName = mPrompt.answerText

        if (mBinaryName != null) {
            createMediaPlayer()
        }
        if (mPrompt.isReadOnly) mCaptureButton!!.visibility = View.GONE
    }


    override fun isPlaying(): Boolean {
        return if (mediaPlayer != null) {
            mediaPlayer!!.isPlaying
        } else {
            false
        }
    }

    /**
     * Shows the controls 100 ms after preparation. The window may already be gone by then, which
     * the catch tolerates.
     */
    override fun onPrepared(arg0: MediaPlayer) {
        if (mController != null) {
            mController!!.isEnabled = true
            val handler = Handler()
            handler.postDelayed({
                try {
                    if (mController != null)
                        mController!!.show()
                } catch (e: WindowManager.BadTokenException) {
                    // the window may already be gone, the controls are simply not shown then
                }
            }, 100)
        }
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        if (mCaptureButton != null) {
            mCaptureButton!!.setOnLongClickListener(l)
        }
    }

    override fun pause() {
        if (mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
    }

    override fun seekTo(arg0: Int) {
        if (mediaPlayer != null) {
            mediaPlayer!!.seekTo(arg0)
        }
    }

    override fun start() {
        if (mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    /**
     * Rebuilds playback for the file in mBinaryName, then swaps the old control card for a new
     * one.
     */
    private fun createMediaPlayer() {
        // The old player is released first, so that each file is held by at most one player.
        mediaPlayer?.release()
        mediaPlayer = null
        var player: MediaPlayer? = null
        try {
            val fis = FileInputStream(File(mInstanceFolder + File.separator + mBinaryName))
            player = MediaPlayer()
            mediaPlayer = player.apply {
                setDataSource(fis.fd)
                // prepare is synchronous, so the player is ready when apply returns and the
                // listener is attached only afterwards.
                prepare()
                setOnPreparedListener(this@AudioItem)
            }
        } catch (e: IOException) {
            // After an IOException, mediaPlayer stays null because it was cleared above, so the
            // code falls through to the "Cannot play audio file" toast.
            player?.release()
            Timber.e(e)
            lanterenXS.getInstance().handleException(e)
        }

        if (mediaPlayer != null) {
            mediaPlayer!!.setOnPreparedListener(this)
            // hide is ignored until destroy has set isRemoved, so the controls do not disappear on
            // their own timeout.
            mController = object : PlayerControlView(context) {
                override fun hide() {
                    if (isRemoved) {
                        super.hide()
                    }
                }
            }
            // The controls are driven through this item's MediaPlayerControl methods, which all
            // tolerate a null player.
            mController!!.setPlayer(this)
            mController!!.viewHolder.let {
                it.controlsBackground.setBackgroundColor(ContextCompat.getColor(mController!!.context, android.R.color.white))
                it.currentTimeText.setTextColor(ContextCompat.getColor(mController!!.context, android.R.color.black))
                it.totalTimeText.setTextColor(ContextCompat.getColor(mController!!.context, android.R.color.black))
                it.pausePlayButton.setPauseDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.baseline_pause_black_36))
                it.pausePlayButton.setPlayDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.baseline_play_arrow_black_36))
                it.fastForwardButton.setImageDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.baseline_fast_forward_black_36))
                it.fastRewindButton.setImageDrawable(ContextCompat.getDrawable(mController!!.context, R.drawable.baseline_fast_rewind_black_36))
            }

            // Removes the previous player card, found as a CardView containing
            // controls_background, so that repeated recordings do not stack players. The capture
            // card is also a CardView but lacks that view.
            children
                    .filter { it is CardView }
                    .filter { it.findViewById<View>(com.lanteren.xs.android.core.fullfeature.R.id.controls_background) != null }
                    .firstOrNull()?.let { removeView(it) }

            val newPlayerCardView = LayoutInflater.from(context).inflate(R.layout.base_card, null) as CardView
            mController?.attach(newPlayerCardView)
            setPadding(DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(8f, context), DisplayUtil.dp2px(8f, context))


            addView(newPlayerCardView)
        } else {
            lanterenXS.getInstance().showToast("Cannot play audio file", Toast.LENGTH_LONG)
        }
    }

    /**
     * The argument must be a File; any other type throws ClassCastException. An existing recording
     * is deleted before the new name replaces it.
     */
    override fun setBinaryData(file: Any){
        if (mBinaryName != null) {
            deleteMedia()
        }

        mBinaryName = (file as File).name
        mWaitingForData = false
    }

    private fun deleteMedia() {
        val f = File("$mInstanceFolder${File.separator}$mBinaryName")

        // A failed delete is only logged, and the name is cleared either way, so the answer is
        // dropped even if the file remains.
        if (!f.delete()) {
            Timber.i("Failed to delete $f")
        }

        mBinaryName = null

    }

    companion object {
        /**
         * Extension used for the recording file names built in the capture handler.
         */
        private const val THREEGP_EXTENSION = "3gpp"
    }
}// AudioItem
