/*
 * Lets the user pick a colour by touching an image and stores it as a "#RRGGBB" string answer. The
 * image is either the one named by the fileName property or a built-in colour wheel. init inflates
 * the layout, restores any stored answer into hexColor and the swatch view, chooses the image, and
 * attaches a LanterenEyeDropper with this item as its listener. Picks arrive through
 * onColorSelected, which updates hexColor and the swatch. getAnswer reads hexColor and clearAnswer
 * resets it, so all three share that one field.
 */
package com.lanteren.xs.android.stdlib.itemformats

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanteren.xs.android.annotations.ItemFormatAnnotation
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.ui.LanterenEyeDropper
import com.lanteren.xs.android.core.utils.AndroidBug5497Workaround
import com.lanteren.xs.android.core.utils.DisplayUtil
import com.lanteren.xs.android.stdlib.Util

import org.javarosa.core.model.data.IAnswerData
import org.javarosa.core.model.data.StringData
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * Class to implement color selector item format.
 */
@ItemFormatAnnotation(name = "Color Picker Item", description = "Pick a color from a specified reference image. If no image is uploaded a standard color picker will be displayed.", appearance = "com.lanteren.xs.android.stdlib.itemformats.ColorPickerItem"
        , visibility = Level.DEVELOPER, datatype = "String", category = "Free Input"
        , control = "input", weight = "30")
open class ColorPickerItem(context: Context?, formEntryPrompt: FormEntryPrompt, formController: IFormController?) : AutoAdvanceItemFormat(context, formEntryPrompt, formController), LanterenEyeDropper.ColorSelectionListener {
    var colorPicker: LanterenEyeDropper? = null
    lateinit var colorView: ImageView
    private var hexColor: String? = null
    @ItemFormatPropertyAnnotation(name = "Image Filename", description = "Image filename from the manifest.", visibility = Level.DEVELOPER)
    var fileName: String? = ""

    override fun clearAnswer() {
        hexColor = null
    }

    /**
     * No answer until a colour has been picked or loaded from the stored answer text, or after
     * clearAnswer.
     */
    override fun getAnswer(): IAnswerData? {
        hexColor?.let {
            return StringData(it)
        }
        return null
    }

    override fun init() {
        super.init()
        val contentView = LayoutInflater.from(context).inflate(R.layout.colorpicker_itemformat, null)
        val colorPickerImage = contentView.findViewById<View>(R.id.color_picker_image) as ImageView
        colorView = contentView.findViewById<View>(R.id.selected_color) as ImageView
        // A stored answer goes straight to Color.parseColor, which throws IllegalArgumentException
        // for text it cannot read, so the stored value must be a colour string such as "#336699".
        if (mPrompt.answerText != null) {
            colorView.setBackgroundColor(Color.parseColor(mPrompt.answerText))
            hexColor = mPrompt.answerText
        }
        // With the default empty fileName the colour wheel is shown, and if the resolved path
        // comes back null the wheel is used as well.
        if (fileName?.isNotEmpty() ?: false) {
            fileName = Util.setFileLocationString("images", mPrompt, "fileName")
            fileName?.let {
                val myBitmap = BitmapFactory.decodeFile(it)
                colorPickerImage.setImageBitmap(myBitmap)
            } ?: colorPickerImage.setImageResource(R.drawable.colorwheel)
        } else {
            colorPickerImage.setImageResource(R.drawable.colorwheel)
        }
        // Passing this as the listener is what routes selections back to onColorSelected.
        colorPicker = LanterenEyeDropper(colorPickerImage, this)
        // The height fills the screen less two action-bar heights, one line of question text and a
        // 16dp margin; e.g. 1920 - 2*168 - 60 - 48 gives 1476 pixels.
        val height = context.resources.displayMetrics.heightPixels - AndroidBug5497Workaround.getActionBarHeight(context) * 2 - mQuestionText.lineHeight - DisplayUtil.dp2px(16f, getContext())
        addView(contentView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
    }

    override fun setFocus(context: Context?) {}

    override fun onColorSelected(color: Int) {
        // Masking with 0xFFFFFF drops the alpha byte so the answer is always six hex digits, e.g.
        // 0xFF336699 becomes "#336699".
        hexColor = String.format("#%06X", 0xFFFFFF and color)
        colorView.setBackgroundColor(color)
    }

    override fun setOnLongClickListener(l: View.OnLongClickListener?) {}
}
