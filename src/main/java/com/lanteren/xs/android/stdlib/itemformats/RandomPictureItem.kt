/*
 * Shows one image, picked at random from a MediaStore image folder, in a WebView and records the
 * picked image's name as the answer. The draw runs in initComplexFunctionality, which runs after
 * init. If a saved answer exists, the item looks up that name again. Otherwise getNextRandomImage
 * draws from the images not yet shown, which are kept as a JSON list in a Variable. Several items
 * share that list when they are given the same usedImagesVariableName. The chosen image is copied
 * to a cache file named by label, the WebView loads that file on the main thread, and destroy
 * deletes it.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.forms.ItemFormat
import com.lanteren.xs.android.core.sampling.variables.Variable
import com.lanteren.xs.android.core.utils.queryAllFromExternalStorageForMediaTypeAndPath
import com.lanteren.xs.android.core.utils.queryFirstFromExternalStorageForMediaTypeAndPath
import com.lanteren.xs.android.core.utils.ThreadUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.Type
import java.util.HashMap
import java.util.Random
import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    name = "Display Random Image",
    description = "Displays an image randomly from an directory on the sdcard.",
    control = "input",
    datatype = "string",
    appearance = "com.lanteren.xs.android.stdlib.itemformats.RandomPictureItem",
    category = "Output",
    readonly = "true",
    visibility = Level.DEVELOPER,
    weight = "30",
    androidPermissions = [
        "com.lanteren.xs.android.permission.REMOVABLE_STORAGE",
        "android.permission.READ_MEDIA_IMAGES"
    ])
class RandomPictureItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    ItemFormat(
        context,
        prompt,
        formController
    ) {

    private var mImageDisplay: WebView? = null

    @ItemFormatPropertyAnnotation(
        name = "Image Folder Path",
        description = "Path to images on sdcard.",
        validation = "required:true",
        visibility = Level.DEVELOPER
    )
    var folderPath: String? = ""

    @ItemFormatPropertyAnnotation(
        name = "Already Shown Images Mutable Value Name",
        description = "Mutable value name which stores already shown images. Use only if there is more than one random picture item which all should be randomized stratified as one entity.",
        validation = "required:false",
        visibility = Level.DEVELOPER
    )
    var usedImagesVariableName: String? = ""

    /**
     * Depends on label, and each new draw overwrites it.
     */
    private val cacheFilePath = "${lanterenXS.getInstance().cachePath}/random_${label}.jpg"

    private var gson: Gson? = null
    private var collectionType: Type? = null

    /**
     * The key is the image name stored as the answer and the value is its content URI. It is null
     * when nothing was found.
     */
    private var randomImageFile: Pair<String, Uri>? = null

    /**
     * Only hides the view; randomImageFile stays set, so getAnswer still returns the name.
     */
    override fun clearAnswer() {
        mImageDisplay?.visibility = INVISIBLE
    }

    override fun destroy(context: Context?) {
        super.destroy(context)
        File(cacheFilePath).delete()
    }

    /**
     * Stores the name rather than the URI, so a reload can find the same image again through
     * getRandomImageByName.
     */
    override fun getAnswer(): IAnswerData? {
        return randomImageFile?.let { StringData(it.first) }
    }

    override fun init() {
        super.init()
        hasComplexFunctionality = true

        mImageDisplay = WebView(context)
        mImageDisplay!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mImageDisplay!!.settings.allowFileAccess = true
        mImageDisplay!!.visibility = VISIBLE

        gson = Gson()
        // Lets Gson parse the Variable's JSON string into a list of image names.
        collectionType = object : TypeToken<List<String>>() {}.type

        addView(mImageDisplay)
    }

    override fun initComplexFunctionality() {
        super.initComplexFunctionality()

        val previouslySavedAnswer = if (mPrompt.answerValue != null) mPrompt.answerText else null

        // If no answer was saved, or the saved name no longer matches an image, a fresh draw is
        // made, and that draw is recorded as shown.
        randomImageFile = previouslySavedAnswer?.let { getRandomImageByName(it) }
            ?: getNextRandomImage()

        // Copies the image through its file descriptor into the cache file, which the WebView can
        // read because allowFileAccess is on. The copy runs on the calling thread, while the
        // WebView calls are posted to the main thread.
        randomImageFile?.second?.let { uri ->
            context.contentResolver.openFileDescriptor(uri, "r")
                .use {
                    FileInputStream(it!!.fileDescriptor).copyTo(FileOutputStream(cacheFilePath))
                }

            val path =
                "<body style=\"margin: 0; padding: 0\"><img align=\"middle\" src=\"${
                File(
                    cacheFilePath
                ).toURI()
                }\" width=\"100%\"></body>"

            ThreadUtil.runOnMainThread {
                mImageDisplay!!.clearCache(true)
                mImageDisplay!!.loadDataWithBaseURL("", path, "text/html", "utf-8", "")
            }
        }

        // Reached when the folder held no images or the query returned none.
        if (randomImageFile == null) {
            lanterenXS.getInstance().showToast(
                context.getString(R.string.image_folder_not_exist),
                Toast.LENGTH_LONG
            )
        }
    }

    override fun setFocus(context: Context) {
        val inputManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {}

    /**
     * Draws without replacement until the folder is used up, then starts over. For example, with a
     * folder of a, b, c and a shown list ["a","b"], the remaining set is {c}, so c is picked and
     * the list becomes ["a","b","c"]. On the next call the remaining set is empty, so the list is
     * cleared and refilled, one of a, b, c is picked, and the list holds that one name. Without a
     * shared name the list lives in "UsedImages" plus the label.
     */
    private fun getNextRandomImage(): Pair<String, Uri>? {
        val alreadyShownImagesVariable =
            if (!usedImagesVariableName.isNullOrEmpty()) Variable.getOrCreateVariable(
                usedImagesVariableName!!,
                "String",
                "[]"
            ) else Variable.getOrCreateVariable("UsedImages${label}", "String", "[]")

        // The Variable defaults to "[]", so on the first run this is an empty list.
        val alreadyShownImages = gson!!.fromJson<MutableList<String>>(
            alreadyShownImagesVariable.value,
            collectionType
        )

        val imagesInFolder = context.contentResolver.queryAllFromExternalStorageForMediaTypeAndPath(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            folderPath!!
        )

        // Works on a copy so that imagesInFolder stays whole for the refill below.
        @Suppress("UNCHECKED_CAST")
        val remainingImagesToShow = imagesInFolder.clone() as HashMap<String, Uri>
        for (alreadyShownImage in alreadyShownImages) {
            remainingImagesToShow.remove(alreadyShownImage)
        }

        // If all images were already shown clean up the already shown images list and refill
        // with all images in the folder
        if (remainingImagesToShow.isEmpty()) {
            alreadyShownImages.clear()
            remainingImagesToShow.putAll(imagesInFolder)
        }

        // Select random image
        if (remainingImagesToShow.entries.isNotEmpty()) {
            // nextInt(size) gives an index from 0 to size minus 1, so each remaining image is
            // equally likely.
            val nextImage = remainingImagesToShow.entries.toList()[Random()
                .nextInt(remainingImagesToShow.size)]
            alreadyShownImages.add(nextImage.key)
            alreadyShownImagesVariable.value = gson!!.toJson(alreadyShownImages)

            return Pair(nextImage.key, nextImage.value)
        }

        return null
    }

    /**
     * Matches the name only within folderPath, so an image moved to another folder is not found.
     */
    private fun getRandomImageByName(imageName: String): Pair<String, Uri>? {
        return context.contentResolver.queryFirstFromExternalStorageForMediaTypeAndPath(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            folderPath!!,
            imageName
        )
    }
}
