/*
 * Bipolar slider item with a range of 0 to 100, optional images above it and text labels at its
 * ends, whose answer is the slider value as an integer. An answer exists only once a prior value
 * was restored or the user has moved the slider; the answered flag records this, and getAnswer
 * returns null until then. When Hide Marker is set and there is no prior answer, the slider starts
 * without a thumb, and the first position change switches to the thumb style. init adds the image
 * row, the label row and the slider in that order, so they appear stacked in that sequence.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.ItemFormatPropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.ui.Slider;
import com.lanteren.xs.android.core.utils.DisplayUtil;
import com.lanteren.xs.android.stdlib.Util;

import java.io.File;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;

@ItemFormatAnnotation(
        appearance = "com.lanteren.xs.android.stdlib.itemformats.VisualAnalogImageItem",
        control = "input",
        datatype = "integer",
        name = "Visual Analog + Image Extremes",
        description = "Visual Analog is a bipolar item, measuring either positive or negative response to a statement.",
        category = "Deprecated",
        weight = "1000",
        visibility = Level.ALPHA)
public class VisualAnalogImageItem extends SaveableAsVariableItemFormat implements Slider.OnPositionChangeListener {
    @ItemFormatPropertyAnnotation(
            name = "Left Extreme",
            defaultValue = "Happy",
            description = "",
            visibility = Level.BETA)
    public String leftExtreme = "";
    @ItemFormatPropertyAnnotation(
            name = "Neutral",
            defaultValue = "",
            description = "",
            visibility = Level.BETA)
    public String neutral = "";
    @ItemFormatPropertyAnnotation(
            name = "Right Extreme",
            defaultValue = "Sad",
            description = "",
            visibility = Level.BETA)
    public String rightExtreme = "";
    @ItemFormatPropertyAnnotation(
            name = "Hide Marker if unanswered",
            defaultValue = "false",
            description = "Hide the default marker in the middle of the Visual Analog Scale",
            visibility = Level.BETA)
    public Boolean hideThumb = false;
    @ItemFormatPropertyAnnotation(
            name = "Left Image",
            description = "Left Image.",
            visibility = Level.BETA)
    public String fileNameLeft = "";
    @ItemFormatPropertyAnnotation(
            name = "Neutral Image",
            description = "Neutral Image.",
            visibility = Level.BETA)
    public String fileNameNeutral = "";
    @ItemFormatPropertyAnnotation(
            name = "Right Image",
            description = "Right Image.",
            visibility = Level.BETA)
    public String fileNameRight = "";

    /**
     * Static, so every instance shares it; each constructor recomputes it as 10 dp in pixels for
     * its context.
     */
    private static int margin;
    private Slider slider;
    private boolean answered = false;
    private RelativeLayout labels = null;
    /**
     * Side length in pixels of each square image; setupImages sets it before any image is added.
     */
    private int imageSize = 0;

    public VisualAnalogImageItem(Context context, FormEntryPrompt prompt, IFormController fc) {
        super(context, prompt, fc);
        margin = DisplayUtil.dp2px(10, context);
    }

    private boolean isImageSet(String image){
        // A path shorter than four characters or ending in "null" counts as unset; for example
        // "images/null" is treated as no image.
        return image != null && image.length() >= 4 && !image.substring(image.length()-4, image.length()).equals("null");
    }

    /**
     * The image is added only when the file exists. placement is a RelativeLayout rule such as
     * left, centre or right alignment within the image row.
     */
    private void setImage(String image, int placement){
        if(isImageSet(image)){
            File imgFile = new File(image);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ImageView iv = new ImageView(context);
                iv.setImageBitmap(myBitmap);
                RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(imageSize, imageSize);
                layoutParams.addRule(placement, RelativeLayout.TRUE);
                labels.addView(iv, layoutParams);
            }
        }
    }

    private void setupImages(){
        labels = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labels.setLayoutParams(layoutParams);
        Point size = new Point();
        WindowManager w = (WindowManager) lanterenXS.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        // Each image is one fifth of the display width; on a 1080-pixel-wide screen that is 216 by
        // 216 pixels.
        imageSize = size.x/5;
        // The property values are replaced with the paths Util.setFileLocationString returns for
        // the "images" folder and the named prompt property.
        fileNameLeft = Util.setFileLocationString("images", mPrompt, "fileNameLeft");
        fileNameNeutral = Util.setFileLocationString("images", mPrompt, "fileNameNeutral");
        fileNameRight = Util.setFileLocationString("images", mPrompt, "fileNameRight");
        setImage(fileNameLeft, RelativeLayout.ALIGN_PARENT_LEFT);
        setImage(fileNameNeutral, RelativeLayout.CENTER_HORIZONTAL);
        setImage(fileNameRight, RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(labels);
    }

    @Override
    public void clearAnswer() {
        answered = false;
        // Resets the slider to the midpoint; because answered is false, getAnswer reports no
        // answer even though the slider shows 50.
        slider.setValue(50, false);
        if (hideThumb) {
        }
    }

    @Override
    public IAnswerData getAnswer() {
        if (answered) {
            return new IntegerData(slider.getValue());
        } else {
            return null;
        }
    }

    @Override
    public void init() {
        super.init();
        slider = new Slider(getContext());
        slider.setValueRange(0, 100, false);
        if (mPrompt.getAnswerValue() != null) {
            // A stored answer restores the slider position and counts as answered, so the thumb is
            // always shown in this case.
            slider.setValue(((Integer) mPrompt.getAnswerValue().getValue()), false);
            answered = true;
            slider.applyStyle(R.style.Material_Drawable_SliderWithThumb);
        } else {
            if (hideThumb) {
                // Without a prior answer and with Hide Marker set, the slider gets its margin and
                // the style without a thumb until the first position change.
                slider.setMargin(true);
                slider.applyStyle(R.style.Material_Drawable_SliderWithoutThumb);
            } else {
                slider.applyStyle(R.style.Material_Drawable_SliderWithThumb);
            }
            // Called before the listener is attached below, so setting the midpoint here cannot
            // mark the item as answered.
            clearAnswer();
        }

        slider.setOnPositionChangeListener(this);
        setupImages();

        // The defaults are empty strings, not null, so the label row is normally added; each label
        // gets weight 1 so the row is split evenly among them.
        if (leftExtreme != null && rightExtreme != null) {
            LinearLayout leftRightText = new LinearLayout(getContext());
            leftRightText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            TextView tvLeft = new TextView(getContext());
            tvLeft.setText(leftExtreme);
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
            tvLeft.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.rightMargin = margin;
            leftRightText.addView(tvLeft, layoutParams);

            // The neutral label is added only when it has text; otherwise the row holds just the
            // two end labels.
            if (neutral != null && !neutral.equals("")) {
                TextView tvNeutral = new TextView(getContext());
                tvNeutral.setText(neutral);
                tvNeutral.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
                tvNeutral.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParamsNeutral = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParamsNeutral.leftMargin = margin;
                layoutParamsNeutral.rightMargin = margin;
                leftRightText.addView(tvNeutral, layoutParamsNeutral);
            }

            TextView tvRight = new TextView(getContext());
            tvRight.setText(rightExtreme);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
            tvRight.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParamsRight.leftMargin = margin;
            leftRightText.addView(tvRight, layoutParamsRight);

            this.addView(leftRightText);
        }

        this.addView(slider);
    }

    @Override
    public void onPositionChanged(Slider slider, boolean touchedByUser, float relativeX, float absoluteX, int value, int distance) {
        // Only the first change does this work: it marks the item answered and, with Hide Marker
        // set, switches to the thumb style and removes the margin.
        if (!answered) {
            answered = true;
            if (hideThumb) {
                this.slider.applyStyle(R.style.Material_Drawable_SliderWithThumb);
                this.slider.setMargin(false);
            }
            if (this.slider.isDiscreteMode() && hideThumb) {
                this.slider.setMargin(false);
            }
            invalidate();
        }
        // hide keyboard on touch
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Every position change also hides the soft keyboard.
        imm.hideSoftInputFromWindow(this.slider.getWindowToken(), 0);
    }

    @Override
    public void setFocus(Context context) {
        // hide keyboard on touch
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Long presses are taken from the slider rather than from the whole item.
        slider.setOnLongClickListener(l);
    }
}
