/*
 * Stores a chosen image as a copy in the form instance's folder and answers with the copy's file
 * name. init derives that folder from FormEntryActivity.instancePath and adds a card button and an
 * error label. When a saved answer exists, it also adds a preview that opens the media-store
 * viewer on click. A click uses the activity's photo picker when it is available, or otherwise an
 * ACTION_GET_CONTENT chooser with request code 7. Both routes set mWaitingForData, and the host
 * later passes the result Intent to setBinaryData, which deletes the previous file, copies the new
 * image to a timestamped .jpg and records its name; clearAnswer deletes the file and drops the
 * name.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore.Images
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.forms.IBinaryWidget
import com.lanteren.xs.android.core.forms.ItemFormat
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
    appearance = "com.lanteren.xs.android.stdlib.itemformats.ChoosePictureItem",
    control = "upload",
    datatype = "binary",
    name = "Choose Picture",
    description = "Choose a picture.",
    category = "Multimedia",
    weight = "20",
    visibility = Level.ALPHA,
    mediatype = "image/*",
    androidPermissions = [android.Manifest.permission.READ_MEDIA_IMAGES]
)
@SuppressLint("ViewConstructor")
class ChoosePictureItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : ItemFormat(context, prompt, formController), IBinaryWidget {
    /**
     * File name only, relative to mInstanceFolder; null means no answer, and getAnswer wraps it in
     * StringData.
     */
    private var mBinaryName: String? = null
    /**
     * Directory of the instance file, trailing separator included, e.g. "/a/b/inst.xml" gives
     * "/a/b/".
     */
    private lateinit var mInstanceFolder: String
    private lateinit var cardTitleView: TextView
    private lateinit var mErrorTextView: TextView
    private lateinit var mImageView: ImageView
    private var mWaitingForData = false
    private lateinit var mChoosePicture: CardView
    /**
     * Deletion failure is only logged; the answer state is left for the caller to change.
     */
    private fun deleteMedia() {
        // get the file path and delete the file
        val f = File(mInstanceFolder + File.separator + mBinaryName)
        if (!f.delete()) {
            Timber.e("Failed to delete %s", f)
        }
    }

    override fun cancelLongPress() {
        super.cancelLongPress()
        this.mChoosePicture.cancelLongPress()
        if (::mImageView.isInitialized) { this.mImageView.cancelLongPress() }
    }

    /**
     * The file goes before the name is cleared, because deleteMedia builds its path from
     * mBinaryName.
     */
    override fun clearAnswer() {
        deleteMedia()
        mBinaryName = null
        // The image view exists only when a saved answer existed when init ran, so it is checked
        // first.
        if (::mImageView.isInitialized) { mImageView.setImageBitmap(null) }
        // These views are used without isInitialized checks, so clearAnswer requires init to have
        // run.
        mErrorTextView.visibility = GONE
        cardTitleView.setText(R.string.image_choose)
    }

    override fun getAnswer(): IAnswerData? {
        return if (null != mBinaryName) {
            StringData(mBinaryName.toString())
        } else null
    }

    /**
     * With the photo picker available no media permission is requested, since the picker grants
     * access to the chosen image itself; otherwise the base class list applies.
     */
    override fun getPermissionsOfItemFormat(): List<String> {
        return if (permissionUtil.isPhotoPickerAvailable(context)) {
            return emptyList()
        } else {
            super.getPermissionsOfItemFormat()
        }
    }

    override fun init() {
        super.init()
        mWaitingForData = false
        // The cast requires the widget's context to be FormEntryActivity; init throws
        // ClassCastException otherwise.
        val formActivity = context as FormEntryActivity
        // Cutting at lastIndexOf(separator) + 1 keeps the trailing separator and drops the
        // instance file name.
        mInstanceFolder = formActivity.instancePath
            .substring(0, formActivity.instancePath.lastIndexOf(File.separator) + 1)
        val params = TableLayout.LayoutParams()
        this.orientation = LinearLayout.VERTICAL

        mErrorTextView = TextView(context)
        mErrorTextView.text = "Selected file is not a valid image"

        // setup capture button
        val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mChoosePicture = inflater.inflate(R.layout.button_cardview, null) as CardView

        cardTitleView = mChoosePicture.findViewById(R.id.cardviewTitle)!!
        cardTitleView.setText(R.string.image_choose)
        cardTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, answerFontSize.toFloat())

        mChoosePicture.isEnabled = !mPrompt.isReadOnly
        mChoosePicture.layoutParams = params
        mChoosePicture.setOnClickListener {
            mErrorTextView.visibility = GONE
            // In the picker route the result is delivered through the activity's
            // pickMediaRequester, not through a request code.
            if (permissionUtil.isPhotoPickerAvailable(mChoosePicture.context)) {
                // Start calling Photo Picker
                mWaitingForData = true
                val activity = mChoosePicture.context as FormEntryActivity
                val pickMedia = activity.pickMediaRequester
                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            } else {
                val i = Intent(
                    Intent.ACTION_GET_CONTENT
                )
                i.type = "image/*"
                try {
                    val activity = mChoosePicture.context as Activity
                    // request code 7: choose image
                    activity.startActivityForResult(i, 7)
                    // Here the flag is set only after the launch returns, so a missing activity
                    // leaves it false and only shows a toast.
                    mWaitingForData = true
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        mChoosePicture.context, mChoosePicture.context
                            .getString(R.string.activity_not_found, "choose image"), Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }

        addView(mChoosePicture)
        addView(mErrorTextView)

        // only add the button if the field is not read only
        if (mPrompt.isReadOnly) {
            mChoosePicture.visibility = GONE
        }

        mErrorTextView.visibility = GONE

        // The stored answer is the bare file name written by an earlier setBinaryData.
        mBinaryName = mPrompt.answerText

        // The preview is built only when an answer existed at init time; a picture chosen later
        // does not add one here.
        if (mBinaryName != null) {
            mImageView = ImageView(context)

            // Screen height and width in pixels are passed to FileUtils.getBitmapRotated together
            // with the file path.
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)!!.defaultDisplay
            val screenMetrics = DisplayMetrics()
            display.getMetrics(screenMetrics)

            val rotatedPath =
                mInstanceFolder + File.separator + mBinaryName
            val imageFile = File(rotatedPath)
            if (imageFile.exists()) {
                val bm = FileUtils.getBitmapRotated(rotatedPath, screenMetrics.heightPixels, screenMetrics.widthPixels)
                // A null bitmap means the file could not be decoded, so the error label is shown
                // above an empty preview.
                if (bm == null) {
                    mErrorTextView.visibility = VISIBLE
                }
                mImageView.setImageBitmap(bm)
            } else {
                mImageView.setImageBitmap(null)
            }
            mImageView.adjustViewBounds = true
            // The viewer needs a media-store id, so the full path is matched against the DATA
            // column; with no match, the click does nothing.
            mImageView.setOnClickListener {
                val i = Intent(
                    "android.intent.action.VIEW"
                )
                val selection = arrayOf(Images.Media._ID)
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(
                        Images.Media.EXTERNAL_CONTENT_URI,
                        selection,
                        Images.Media.DATA + "=?",
                        arrayOf(mInstanceFolder + mBinaryName),
                        null
                    )
                    if (cursor != null) {
                        if (cursor.count > 0) {
                            // Get image id
                            cursor.moveToFirst()
                            // The id is appended to the collection URI, e.g. id "42" gives
                            // EXTERNAL_CONTENT_URI followed by "/42".
                            val id = cursor.getString(cursor.getColumnIndex(Images.Media._ID))
                            // Get image Uri
                            val path = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, id)
                            Timber.tag(TAG).i("setting view path to: %s", path)
                            i.setDataAndType(
                                path,
                                "image/*"
                            )
                            try {
                                context.startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    this.context, context
                                        .getString(R.string.activity_not_found, "view image"), Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    } else {
                        Timber.e(NullPointerException("Cursor is null!"))
                    }
                } finally {
                    // The cursor is closed in finally, so a failed viewer launch or a failed query
                    // step still releases it.
                    cursor?.close()
                }
            }
            val layout = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layout.setMargins(
                DisplayUtil.dp2px(2.0f, context),
                DisplayUtil.dp2px(8.0f, context),
                DisplayUtil.dp2px(2.0f, context),
                0
            )
            mImageView.layoutParams = layout
            addView(mImageView)
        }
    }

    override fun isWaitingForBinaryData(): Boolean {
        return mWaitingForData
    }

    override fun setBinaryData(binaryuri: Any?) {
        // A null result returns at once and leaves both mBinaryName and mWaitingForData as they
        // were.
        if (binaryuri == null) {
            return
        }

        // delete the old image
        if (mBinaryName != null) {
            deleteMedia()
        }
        // The new name comes from the current time in milliseconds, e.g. "1234567890123.jpg".
        val filename: String = mInstanceFolder + File.separator + System.currentTimeMillis() + ".jpg"
        val instanceFile = File(filename)

        // From Android Q on, the image is read through a content-resolver file descriptor; older
        // versions resolve a filesystem path with StorageUtils and copy that file.
        if (AndroidVersionUtil.isEqualOrHigher(Build.VERSION_CODES.Q)) {
            val contentResolver: ContentResolver = context.contentResolver
            val uri: Uri = (binaryuri as Intent).data!!
            contentResolver.openFileDescriptor(uri, "r")?.use { parcelFileDescriptor ->
                FileUtil.copyMediaFromExternalStorageToInternalForQ(parcelFileDescriptor, instanceFile)
            }
        } else {
            //get the file path and create a copy in the instance folder
            val binaryPath = StorageUtils.getPath(context, (binaryuri as Intent).data)
            val source = File(binaryPath)
            try {
                FileUtil.copyFile(source, instanceFile)
            } catch (e: IOException) {
                // On a copy failure the partial file is removed, the answer is cleared and waiting
                // ends, so getAnswer then returns null.
                Timber.e(e, "Could not copy file")
                instanceFile.delete()
                mBinaryName = null
                mWaitingForData = false
                return
            }
        }
        // The answer name is set once the copy has completed.
        mBinaryName = instanceFile.name
        mWaitingForData = false
    }

    override fun setFocus(context: Context) {
        // Hide the soft keyboard if it's showing.
        val inputManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    /**
     * mChoosePicture is used without a check, so this requires init to have run; the preview gets
     * the listener only if it exists.
     */
    override fun setOnLongClickListener(l: OnLongClickListener?) {
        mChoosePicture.setOnLongClickListener(l)
        if (::mImageView.isInitialized) {
            mImageView.setOnLongClickListener(l)
        }
    }

    companion object {
        private const val TAG = "MediaWidget"
    }
}
