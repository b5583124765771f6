/*
 * Shows a card button that, when tapped, looks up a video in external media storage from the
 * configured path and starts VideoPlaybackActivity with the stored playback position and the
 * auto-start flag. The answer is kept as text in an EditText that is inflated but never added to
 * the layout, and getAnswer parses it into DecimalData. After the activity starts, waitingForData
 * tells the host that a result is pending, and setBinaryData writes the returned position back and
 * clears the flag. init must run before clearAnswer, getAnswer or setBinaryData, because they
 * dereference mAnswer with !!.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.VideoPlaybackActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.ui.Cards
import com.lanteren.xs.android.core.utils.queryFirstFromExternalStorageForMediaTypeAndPath
import org.javarosa.core.model.data.DecimalData
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController
import java.io.File

@ItemFormatAnnotation(
    name = "Display Video",
    category = "Output",
    description = "Displays an Video from SD-Card.",
    datatype = "string",
    control = "input",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.DisplayVideoItem",
    readonly = "true",
    weight = "45",
    visibility = Level.ALPHA,
    androidPermissions = ["android.permission.READ_MEDIA_VIDEO"]
)
class DisplayVideoItem(context: Context, p: FormEntryPrompt, formController: IFormController) : ItemFormat(context, p, formController), IBinaryWidget, IPausable {
    @ItemFormatPropertyAnnotation(name = "Video Filepath", description = "Path to Video on SD-Card", validation = "required:true", visibility = Level.ALPHA)
    var fileName: String? = ""
    @ItemFormatPropertyAnnotation(name = "Auto Start Video", description = "Start Video automatically.", defaultValue = "true", visibility = Level.ALPHA)
    var autoStart: Boolean? = true

    /**
     * Holds the playback position as text. It is empty or non-numeric when no position has been
     * stored yet.
     */
    private var mAnswer: EditText? = null
    private var waitingForData = false

    /**
     * Splits the path into a folder filter and a file name for the media query. For example,
     * "/Movies/study/intro.mp4" gives the folder "Movies/study" and the file "intro.mp4". Empty
     * segments and any folder name containing a dot are dropped. fileName!! throws if the property
     * is null.
     */
    private fun getFileFromScopedStorage(): Uri? {
        val path = fileName!!.split(File.separator.toRegex()).toTypedArray()
        val filterPath = path
            .filter { it.isNotEmpty() }
            .filter { !it.contains(".") }
            .joinToString(File.separator)
        val filterFile =  path[path.size - 1]
        // The query helper returns a pair, and its second element is the content Uri. The result
        // is null when nothing matches.
        return context.contentResolver.queryFirstFromExternalStorageForMediaTypeAndPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,filterPath, filterFile)?.second
    }
    override fun clearAnswer() {
        mAnswer!!.setText(null)
    }

    override fun getAnswer(): IAnswerData? {
        try {
            // Any text that is not a number, including the empty text left by clearAnswer, makes
            // this return null instead of an answer.
            val d = java.lang.Double.parseDouble(mAnswer!!.text.toString())
            return DecimalData(d)
        } catch (ignored: NumberFormatException) {
        }

        return null
    }

    override fun init() {
        super.init()

        // Reset on every init, so a rebuilt view does not report a result as pending.
        waitingForData = false

        mAnswer = ContextCompat.getSystemService(context, LayoutInflater::class.java)!!.inflate(R.layout.appcompat_edittext, null) as EditText
        // Restores a previously saved position so that playback can resume from it.
        val s = mPrompt.answerText
        if (s != null) {
            mAnswer!!.setText(s)
        }

        val button = Cards.getBaseCard(context, context.getString(R.string.display_offline_video_start))
        button.setOnClickListener {
            val video = getFileFromScopedStorage()
            if (video != null) {
                // Falls back to a position of 0.0 when no numeric position is stored.
                var answer = 0.0
                try {
                    answer = java.lang.Double.parseDouble(mAnswer!!.text.toString())
                } catch (e: NumberFormatException) {
                    // do nothing
                }

                // The context is cast to Activity to call startActivityForResult with request code
                // 11. A context that is not an Activity would throw here.
                val intent = Intent(context, VideoPlaybackActivity::class.java)
                intent.putExtra("url", video.toString())
                intent.putExtra("position", answer)
                intent.putExtra("autoStart", autoStart)
                (context as Activity).startActivityForResult(intent, 11)

                // Set only after a successful launch. isWaitingForBinaryData then returns true
                // until setBinaryData runs.
                waitingForData = true
            } else {
                // No matching media entry was found, so the user gets a long toast and nothing is
                // launched.
                lanterenXS.getInstance().showToast(context.getString(R.string.display_offline_video_not_available), Toast.LENGTH_LONG)
            }
        }

        addView(button)
    }

    override fun setFocus(context: Context) {
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
    }

    override fun isWaitingForBinaryData(): Boolean {
        return waitingForData
    }

    /**
     * Overwrites the stored position with the returned "position" extra unless the stored value is
     * exactly 1.0. For example, a stored "12.5" with a returned 30.0 becomes "30.0", while a
     * stored "1.0" stays. Non-numeric stored text is always overwritten.
     */
    override fun setBinaryData(answer: Any) {
        if (answer is Intent) {
            if (answer.hasExtra("position")) {
                try {
                    val oldResult = java.lang.Double.parseDouble(mAnswer!!.text.toString())
                    if (oldResult != 1.0) {
                        mAnswer!!.setText(java.lang.Double.toString(answer.getDoubleExtra("position", Double.NaN)))
                    }
                } catch (e: NumberFormatException) {
                    mAnswer!!.setText(java.lang.Double.toString(answer.getDoubleExtra("position", Double.NaN)))
                }

            }
        }
        // Cleared for every result, including ones that are not an Intent or carry no position.
        waitingForData = false
    }
}
