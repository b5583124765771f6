/*
 * Lets the user take a photo with an outside camera app and stores it as a binary answer in the
 * form instance's folder. Setup builds a card button and a hidden error text. If the prompt
 * already has an answer, it also shows that saved file as a rotated bitmap sized to the screen.
 * Tapping the button starts an image-capture intent aimed at a fixed temporary file and sets the
 * waiting flag that isWaitingForBinaryData reports. setBinaryData then copies the temporary file
 * into the instance folder under a timestamped name, removes the previous answer file and the
 * temporary file, and clears the flag. The answer itself is only the file name held in
 * mBinaryName, which clearAnswer and deleteMedia also rely on.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.utils.AndroidVersionUtil
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.core.utils.FileUtil
import com.lanteren.xs.android.core.utils.StorageUtils

import java.io.File
import java.io.IOException

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController
import org.raltalor.collect.android.utilities.FileUtils

import timber.log.Timber

@ItemFormatAnnotation(
    appearance = "com.lanteren.xs.android.stdlib.itemformats.PictureItem",
    name = "Take Picture",
    visibility = Level.BETA,
    category = "Multimedia",
    datatype = "binary",
    control = "upload",
    weight = "20",
    mediatype = "image/*",
    description = "Take a picture.",
    androidPermissions = [Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES]
)
class PictureItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    OneTimePermissionItemFormat(context, prompt, formController), IBinaryWidget {
    /**
     * Fixed path the camera app is told to write to, chosen once in the init block by SDK level;
     * every capture targets this same path.
     */
    private val imagePath: String
    /**
     * Bare file name of the current answer inside mInstanceFolder, for example "1234.jpg"; null
     * means there is no answer.
     */
    private var mBinaryName: String? = null
    private var mCaptureButton: CardView? = null
    /**
     * True only between a successful launch of the camera activity and the next setBinaryData call
     * or re-initialisation.
     */
    private var mWaitingForData = false
    /**
     * Directory of the instance file, including its trailing separator.
     */
    private var mInstanceFolder: String? = null
    private var mImageView: ImageView? = null
    private var mErrorTextView: TextView? = null
    private var cardTitleView: TextView? = null
    /**
     * Builds the path from mBinaryName, so it must run before that name is cleared or replaced; a
     * failed delete is only logged and callers carry on.
     */
    private fun deleteMedia() {
        // get the file and delete it
        val f = File(mInstanceFolder + File.separator + mBinaryName)
        val deleted = f.delete()
        if (!deleted) {
            Timber.log(Log.ERROR, "Failed to delete $f")
        }
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        if (mCaptureButton != null) {
            mCaptureButton!!.cancelLongPress()
        }
        if (mImageView != null) {
            mImageView!!.cancelLongPress()
        }
    }

    /**
     * Deletes the file first, because deleteMedia needs the old mBinaryName to find it. The !! on
     * the error view and title assume initWithPermissions has already run.
     */
    override fun clearAnswer() {
        deleteMedia()
        mBinaryName = null
        mImageView?.setImageBitmap(null)
        mErrorTextView!!.visibility = GONE
        cardTitleView!!.setText(R.string.image_capture)
    }

    /**
     * The answer is just the file name, never the full path, so readers must resolve it against
     * the instance folder.
     */
    override fun getAnswer(): IAnswerData? {
        return if (mBinaryName != null) {
            StringData(mBinaryName)
        } else null
    }

    override fun getPermissionsOfItemFormat(): List<String> {
        // no permissions are requested when the photo picker is available
        return if (permissionUtil.isPhotoPickerAvailable(context!!)) {
            emptyList()
        } else super.getPermissionsOfItemFormat()
    }

    /**
     * Resets the waiting flag and builds the whole layout; context must be a FormEntryActivity
     * with a non-null instancePath, or the cast or !! throws.
     */
    public override fun initWithPermissions() {
        mWaitingForData = false
        val activity = context as FormEntryActivity
        // Keeps everything up to and including the last separator, e.g. "/a/b/form.xml" gives
        // "/a/b/".
        mInstanceFolder =
            activity.instancePath!!.substring(0, activity.instancePath!!.lastIndexOf(File.separator) + 1)

        // Linear Layout that holds elements
        setOrientation(LinearLayout.VERTICAL)
        val layout = TableLayout.LayoutParams()

        // error text, not visible yet
        val errorString = context.getString(R.string.no_valid_picture_error)
        mErrorTextView = TextView(context)
        mErrorTextView!!.setText(errorString)

        // cardview as a button
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val button = inflater.inflate(R.layout.button_cardview, null) as CardView
        // This local shadows the field and is copied into it below so clearAnswer can reset the
        // title later.
        val cardTitleView: TextView = button.findViewById(R.id.cardviewTitle)!!
        cardTitleView.setText(R.string.image_capture)
        cardTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize.toFloat())
        this.cardTitleView = cardTitleView

        // set basic properties
        button.isEnabled = !mPrompt.isReadOnly
        button.setLayoutParams(layout)

        // set button OnClickListener
        button.setOnClickListener {
            if (!FileUtil.sdCardPresent()) {
                Toast.makeText(button.context, SDCARDREQUIRED, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // hide error
            mErrorTextView!!.visibility = GONE
            var uri: Uri? = null
            if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.N)) {
                uri = FileProvider.getUriForFile(
                    button.context,
                    "com.lanteren.xs.android.core.utils.file.LanterenFileProvider",
                    File(imagePath)
                )
            } else {
                uri = Uri.fromFile(File(imagePath))
            }
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            try {
                val activity = button.context as Activity
                // The waiting flag is set only after the launch did not throw, so a missing camera
                // app leaves it false.
                activity.startActivityForResult(i, 1)
                mWaitingForData = true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    button.context, button.context.getString(
                        R.string.activity_not_found,
                        "image capture"
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        }
        mCaptureButton = button

        // finish complex layout
        addView(mCaptureButton)
        addView(mErrorTextView)

        // if we are in read only mode, remove the capture button
        if (mPrompt.isReadOnly) {
            mCaptureButton!!.visibility = GONE
        }

        // remove error
        mErrorTextView!!.visibility = GONE

        //
        // If we're loading from an instance
        //
        mBinaryName = mPrompt.answerText

        if (mBinaryName != null) {
            mImageView = ImageView(getContext())
            val metrics = DisplayMetrics()
            val display =
                getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Screen height and width are passed as the target size for decoding the bitmap.
            display.defaultDisplay.getMetrics(metrics)
            val imageFile = "$mInstanceFolder${File.separator}$mBinaryName"
            if (File(imageFile).exists()) {
                val bitmap = FileUtils.getBitmapRotated(
                    imageFile, metrics.heightPixels,
                    metrics.widthPixels
                )
                // The file exists but could not be decoded, so the error text is shown; a missing
                // file instead leaves the image empty with no error.
                if (bitmap == null) {
                    mErrorTextView!!.visibility = VISIBLE
                }
                mImageView!!.setImageBitmap(bitmap)
            } else {
                mImageView!!.setImageBitmap(null)
            }
            mImageView!!.setAdjustViewBounds(true)
            mImageView!!.setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(
                        DisplayUtil.dp2px(2f, context), DisplayUtil.dp2px(8f, context),
                        DisplayUtil.dp2px(2f, context), 0
                    )
                })
            // The image view exists only when an answer was present at setup, so later long-click
            // and cancel calls skip it otherwise.
            addView(mImageView)
        }
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    /**
     * Any existing picture is deleted once the new copy is in place, so replacing an answer leaves
     * no orphan file.
     */
    override fun setBinaryData(binaryuri: Any?) {
        // get the file path and create a copy in the instance folder
        var binaryPath: String? = null
        if (binaryuri == null) {
            binaryPath = imagePath
        } else {
            val uri : Uri? = Uri.fromFile(File(imagePath))
            binaryPath = StorageUtils.getPath(context, uri!!)
        }
        var source = File(binaryPath!!)
        // For example, a timestamp of 1234 gives mInstanceFolder + separator + "1234.jpg".
        var newFileName = mInstanceFolder + File.separator + System.currentTimeMillis() + ".jpg"
        val newFile = File(newFileName!!)
        try {
            // The copy comes before any delete, so if the copy fails the previous answer and the
            // temporary file stay as they were, and only the flag is cleared.
            FileUtil.copyFile(source, newFile)
            // you are replacing an answer. remove the current media.
            if (mBinaryName != null) {
                deleteMedia()
            }
            // The temporary capture is removed only after a successful copy.
            source.delete()
        } catch (e: IOException) {
            Timber.log(Log.ERROR, e, "Could not copy file")
            mWaitingForData = false
            return
        }
        mBinaryName = newFile.name

        mWaitingForData = false
    }

    /**
     * Only hides the soft keyboard; no child view takes focus.
     */
    override fun setFocus(context: Context) {
        // Hide the soft keyboard if it's showing.
        val inputManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * The listener goes to the child views that exist when this is called instead of to this view
     * itself.
     */
    override fun setOnLongClickListener(l: View.OnLongClickListener?) {
        if (mCaptureButton != null) {
            mCaptureButton!!.setOnLongClickListener(l)
        }
        if (mImageView != null) {
            mImageView!!.setOnLongClickListener(l)
        }
    }

    companion object {
        /**
         * Literal toast text shown when FileUtil reports no SD card.
         */
        private const val SDCARDREQUIRED = "SD Card is required"
    }

    // Temporary file the camera app writes the captured picture to
    init {
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.N)) {
            imagePath = lanterenXS.getInstance().tmpImagePath + "/tmp.jpg"
        } else {
            imagePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/tmp.jpg"
        }
    }
}
