/*
 * Launches an outside app through an intent action and turns its result into a JSON answer that
 * carries the name of a zip of the files it returned. init fills in the action, extra and title
 * used by the base class and records the instance folder before delegating to super.init. When a
 * result arrives with a "data" extra, setExternalData zips the URIs listed under "file_uris" into
 * the instance folder under a timestamped name. It then adds that name to the returned JSON and
 * writes the result into mAnswer. Without "data", nothing changes.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.utils.CompressUtil
import com.lanteren.xs.android.stdlib.itemformats.external.AbstractExternalItem

import java.io.File

import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.activities.FormEntryActivity
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    appearance = "com.lanteren.xs.android.stdlib.itemformats.PresentationItem",
    name = "Presentation Item",
    visibility = Level.ALPHA,
    category = "Development",
    control = "input",
    datatype = "binary+json",
    weight = "30",
    description = "This item starts a Presentation scenario."
)
class PresentationItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) :
    AbstractExternalItem(context, prompt, formController) {
    private var mInstanceFolder: String? = null

    @ItemFormatPropertyAnnotation(
        defaultValue = "",
        name = "Extra data",
        description = "Additional information that is passed to the Presentation app.",
        visibility = Level.ALPHA
    )
    /**
     * Copied into abstractExtra during init, so a value must be set before init runs to be passed
     * along.
     */
    var extra: String = ""

    /**
     * The returned data must be a JSON object, otherwise parsing throws. The zip name is stored
     * under "lanterenXS_File".
     */
    private fun addZipNameToJson(answer: String, dest: String): String {
        val json: JsonObject = JsonParser.parseString(answer).asJsonObject
        json.add("lanterenXS_File", JsonPrimitive(dest))
        return json.toString()
    }

    private fun zipPresentationLogFiles(dataIntent: Intent, destPath: String) {
        // The returning app lists its files as URIs under "file_uris", and they are zipped to
        // destPath.
        val zipFileUris = dataIntent.getParcelableArrayListExtra<Uri>("file_uris")
        CompressUtil.zipContentUris(context, zipFileUris, destPath)
    }

    public override fun init() {
        // These fields are assigned before super.init so they are already in place when the base
        // class runs.
        abstractIntent = "com.neurobs.presentation.LANTEREN_XS"
        abstractExtra = extra
        abstractTitle = context.getString(R.string.start_presentation)
        val activity = context as FormEntryActivity
        mInstanceFolder =
            activity.instancePath!!.substring(0, activity.instancePath!!.lastIndexOf(File.separator) + 1)
        super.init()
    }

    override fun setExternalData(intent: Intent) {
        val sent_answer: String? = intent.getStringExtra("data")
        if (sent_answer != null) {
            val timeStamp = System.currentTimeMillis().toString()
            // The zip is named by the current time in milliseconds, e.g. "1234.zip"; only this
            // name, not the full path, goes into the JSON.
            val dest = timeStamp + ".zip"
            zipPresentationLogFiles(intent, mInstanceFolder + dest)
            val answer = addZipNameToJson(sent_answer, dest)
            mAnswer!!.setText(answer)
        }
    }
}
