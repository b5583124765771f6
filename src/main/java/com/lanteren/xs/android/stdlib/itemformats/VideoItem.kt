/*
 * Lets a form item record a video through the system camera, copy the result next to the form
 * instance, answer with the copied file's name and play it back. initWithPermissions must run
 * first: it derives mInstanceFolder, builds the capture button and, when an answer already exists,
 * the player. A button click launches the capture activity and sets mWaitingForData. The host then
 * passes the returned Intent to setBinaryData, which copies the video, replaces any earlier file
 * and clears the flag. The MediaPlayerControl methods forward to mVideoView, which the controller
 * drives.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.cardview.widget.CardView
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.FileUtil
import com.lanteren.xs.android.core.utils.StorageUtils
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController
import timber.log.Timber
import java.io.File
import java.io.IOException

@ItemFormatAnnotation(
    name = "Video",
    description = "Record video.",
    weight = "20",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.VideoItem",
    category = "Multimedia",
    control = "upload",
    datatype = "binary",
    mediatype = "video/*",
    androidPermissions = [Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO],
    visibility = Level.BETA
)
class VideoItem(context: Context, prompt: FormEntryPrompt, formController: IFormController?) :
    OneTimePermissionItemFormat(context, prompt, formController),
    IBinaryWidget, MediaController.MediaPlayerControl, IPausable {

    /**
     * Holds only the file name, relative to mInstanceFolder; null means the item has no answer.
     */
    private var mBinaryName: String? = null
    /**
     * Directory of the instance file, kept with its trailing separator, so appending a file name
     * yields a full path.
     */
    private var mInstanceFolder: String? = null
    private var mVideoView: VideoView? = null
    private var mCaptureButton: CardView? = null
    private var mController: MediaController? = null
    /**
     * True from a successful capture launch until setBinaryData stores a result;
     * initWithPermissions resets it.
     */
    private var mWaitingForData = false

    /**
     * Releases the player references only when a video view was built, hiding the controller
     * before dropping it.
     */
    override fun destroy(context: Context) {
        if (this.mVideoView != null) {
            if (mController != null) {
                mController!!.hide()
            }
            mVideoView = null
            mController = null
        }
    }

    override fun clearAnswer() {
        deleteMedia()
    }

    override fun getAnswer(): IAnswerData? {
        return if (mBinaryName != null) {
            StringData(mBinaryName.toString())
        } else {
            null
        }
    }

    /**
     * A null result is ignored; anything else must be an Intent carrying the video's URI, or the
     * cast throws.
     */
    override fun setBinaryData(binaryuri: Any?) {
        if (binaryuri == null) {
            return
        }
        // Only one video is kept per answer, so the previous file is deleted before the new one is
        // copied.
        if (mBinaryName != null) {
            deleteMedia()
        }

        val uri = (binaryuri as Intent).data
        val videoName: String = StorageUtils.getPath(context, uri)!!
        // Keeps the extension with its dot: a source path ending in "clip.mp4" gives ".mp4".
        val extension = videoName.substring(videoName.lastIndexOf("."))

        // The copy is named by the current time in milliseconds plus the source extension, so its
        // name doesn't depend on the source file name.
        val destination = File(
            mInstanceFolder +
                    File.separator + System.currentTimeMillis() +
                    extension
        )
        // From Android Q on, the source is read through the content resolver's file descriptor
        // instead of its file path; use closes the descriptor after the copy.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            val contentResolver: ContentResolver = context.contentResolver
            contentResolver.openFileDescriptor(uri!!, "r")?.use {
                FileUtil.copyMediaFromExternalStorageToInternalForQ(
                    it,
                    destination
                )
            }
        } else {
            val source = File(videoName)
            try {
                FileUtil.copyFile(source, destination)
                // The source is deleted only after a successful copy. A failed copy is logged and
                // leaves no answer.
                source.delete()
            } catch (e: IOException) {
                Timber.e(e, "Could not copy file")
                destination.delete()
                mBinaryName = null
                mWaitingForData = false
                return
            }
        }

        // Reached after either copy branch; only the name is stored, and getAnswer wraps it in
        // StringData.
        mBinaryName = destination.name
        mWaitingForData = false
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * The item has no text input, so taking focus only hides the soft keyboard for this view's
     * window.
     */
    override fun setFocus(context: Context) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        if (mCaptureButton != null) {
            mCaptureButton!!.cancelLongPress()
        }
    }

    /**
     * Long-click listeners are forwarded to the capture button; before initWithPermissions builds
     * it, the listener is dropped.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        if (mCaptureButton != null) {
            mCaptureButton!!.setOnLongClickListener(l)
        }
    }

    /**
     * The MediaPlayerControl methods below forward to mVideoView and fall back to no action, 0 or
     * false while no video has been loaded.
     */
    override fun start() {
        if (mVideoView != null) {
            mVideoView!!.start()
        }
    }

    override fun pause() {
        if (mVideoView != null) {
            mVideoView!!.pause()
        }
    }

    override fun getDuration(): Int {
        return if (mVideoView != null) {
            mVideoView!!.duration
        } else {
            0
        }
    }

    override fun getCurrentPosition(): Int {
        return if (mVideoView != null) {
            mVideoView!!.currentPosition
        } else {
            0
        }
    }

    override fun seekTo(i: Int) {
        if (mVideoView != null) {
            mVideoView!!.seekTo(i)
        }
    }

    override fun isPlaying(): Boolean {
        return if (mVideoView != null) {
            mVideoView!!.isPlaying
        } else {
            false
        }
    }

    /**
     * Buffering and audio session are not tracked, so fixed zeros are reported; pausing and
     * seeking in both directions are always allowed.
     */
    override fun getBufferPercentage(): Int {
        return 0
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

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * A failed delete is only logged; the answer name is cleared either way.
     */
    private fun deleteMedia() {
        val file = File(
            mInstanceFolder + File.separator
                    + mBinaryName
        )
        if (!file.delete()) {
            Timber.e("Failed to delete $file")
        }
        mBinaryName = null
    }

    /**
     * The context must be a FormEntryActivity, because the instance path comes from it.
     */
    override fun initWithPermissions() {
        mWaitingForData = false
        val activity = context as FormEntryActivity

        // Keeps everything up to and including the last separator: "/forms/inst/data.xml" gives
        // "/forms/inst/".
        mInstanceFolder = activity.getInstancePath().substring(
            0,
            activity.getInstancePath().lastIndexOf(File.separator) + 1
        )
        orientation = LinearLayout.VERTICAL
        val params = TableLayout.LayoutParams()
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mCaptureButton =
            inflater.inflate(R.layout.button_cardview, null) as CardView

        val answerText: TextView = mCaptureButton!!.findViewById<View>(R.id.cardviewTitle) as TextView
        answerText.setText(R.string.video_capture)
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toInt().toFloat())

        // Read-only prompts disable the button here and hide it at the end of this method.
        mCaptureButton!!.isEnabled = !mPrompt.isReadOnly
        mCaptureButton!!.layoutParams = params
        mCaptureButton!!.setOnClickListener { view ->
            if (!FileUtil.sdCardPresent()) {
                Toast.makeText(view.context, "SD Card is required", Toast.LENGTH_SHORT).show()
            } else {
                val i = Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE
                )
                i.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()
                )
                // The activity result uses request code 4. mWaitingForData is set only after the
                // launch succeeds, so a missing camera app leaves it false and shows a toast
                // instead.
                try {
                    (view.context as Activity).startActivityForResult(
                        i,
                        4
                    )
                    mWaitingForData = true
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        view.context, view.context.getString(
                            R.string.activity_not_found,
                            "capture video"
                        ), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        addView(mCaptureButton)

        // A previously saved answer restores the file name and builds the player for it.
        mBinaryName = mPrompt.answerText
        if (mBinaryName != null) {
            createMediaPlayer()
        }

        if (mPrompt.isReadOnly) {
            mCaptureButton!!.visibility = GONE
        }
    }

    /**
     * Builds the playback area: a full-size frame holding a 500 by 500 pixel VideoView, centered,
     * with a thumbnail of the video as its background. The prepared listener enables and shows the
     * controller once the video is ready.
     */
    private fun createMediaPlayer() {
        // No separator is added because mInstanceFolder already ends with one.
        val mediaFile = mInstanceFolder + mBinaryName
        mVideoView = VideoView(context)
        mVideoView!!.setVideoPath(mediaFile)
        mVideoView!!.setOnPreparedListener {
            if (mController != null) {
                mController!!.isEnabled = true
                mController!!.show()
            }
        }
        mVideoView!!.setZOrderOnTop(true)

        mController = AudioMediaController(mVideoView!!.context)
        // The controller is anchored to this item and drives playback through this class's
        // MediaPlayerControl methods, not the VideoView directly.
        mController!!.setAnchorView(this)
        mController!!.setMediaPlayer(this)
        val thumb: Drawable = BitmapDrawable(
            mVideoView!!.context.resources,
            ThumbnailUtils.createVideoThumbnail(mediaFile, 1)
        )
        mVideoView!!.setMediaController(mController)
        mVideoView!!.setBackgroundDrawable(thumb)
        val frl = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val frl2 = FrameLayout(context)
        frl2.layoutParams = frl
        val lp =
            FrameLayout.LayoutParams(500, 500)
        lp.gravity = Gravity.CENTER
        mVideoView!!.layoutParams = lp
        frl2.addView(mVideoView)
        addView(frl2)
    }

    /**
     * A MediaController whose context is themed with the MusicPlayer style.
     */
    private inner class AudioMediaController(context: Context) :
        MediaController(ContextThemeWrapper(context, R.style.MusicPlayer))

    companion object {
        private const val logTag = "MediaWidget"
    }
}
