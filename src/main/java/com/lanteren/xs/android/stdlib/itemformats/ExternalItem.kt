/*
 * Configures an item that starts an external Android activity through AbstractExternalItem. Its
 * three editable properties are copied into the base class's abstract fields before super.init()
 * runs, so they are set before the base class initializes. The Intent returned by the external
 * activity gets no extra handling here, because setExternalData is empty.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.content.Intent
import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.stdlib.itemformats.external.AbstractExternalItem
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

@ItemFormatAnnotation(
    name = "External Application",
    category = "Development",
    description = "This item starts an external application (Android activity) and stores the results.",
    datatype = "string",
    control = "input", appearance = "com.lanteren.xs.android.stdlib.itemformats.ExternalItem",
    weight = "20",
    visibility = Level.ALPHA
)
class ExternalItem(context: Context, prompt: FormEntryPrompt, formController: IFormController) : AbstractExternalItem(context, prompt, formController) {
    @ItemFormatPropertyAnnotation(name = "Activity Intent", description = "An intent to an external app that returns a value. Please read the help.", defaultValue = "com.yourApp.TEST", helpUrl = "http://developer.android.com/reference/android/content/Intent.html", validation = "required:true", visibility = Level.ALPHA)
    var intent: String = "com.yourApp.YourSpecialTestActivity"

    @ItemFormatPropertyAnnotation(name = "Intent Extra", description = "Additional information that is passed to the external app in the extra field 'XS_config'.", defaultValue = "", visibility = Level.ALPHA)
    var extra: String? = ""

    @ItemFormatPropertyAnnotation(name = "Button Title", description = "Title for button which starts external application.", defaultValue = "Start external application", validation = "required:true", visibility = Level.ALPHA)
    var title: String? = "Start external application"

    override fun init() {
        // These assignments must come before super.init(), or the base class would initialize with
        // its earlier values.
        abstractIntent = intent
        abstractExtra = extra
        abstractTitle = title
        super.init()
    }

    /**
     * Left empty, so this item adds no processing of the returned Intent.
     */
    override fun setExternalData(intent: Intent) {
    }
}
