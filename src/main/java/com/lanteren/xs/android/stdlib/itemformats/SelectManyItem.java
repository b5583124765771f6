/*
 * Multi-choice form item. init builds one Material checkbox per select choice, each wrapped in a
 * MediaLayout with the choice's audio, image, video and big-image texts, and pre-checks choices
 * whose value matches a stored selection. mCheckboxes and mItems stay index-aligned, which
 * getAnswer relies on to map checked boxes back to choices. Read-only prompts get disabled boxes
 * plus a listener that reverts changes made after init; mCheckboxInit keeps that listener quiet
 * while stored answers are applied. The other methods iterate mCheckboxes and so need init to have
 * run first.
 */
package com.lanteren.xs.android.stdlib.itemformats;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanteren.xs.android.annotations.ItemFormatAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.forms.ItemFormat;
import com.lanteren.xs.android.core.utils.DisplayUtil;
import com.rey.material.R;
import com.rey.material.widget.CheckBox;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.javarosa.core.model.SelectChoice;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.SelectMultiData;
import org.javarosa.core.model.data.helper.Selection;
import org.javarosa.form.api.FormEntryPrompt;
import org.raltalor.collect.android.logic.IFormController;
import org.raltalor.collect.android.views.MediaLayout;

@ItemFormatAnnotation(
        description = "Select one or more options.",
        weight = "20",
        category = "Select",
        name = "Select Many",
        control = "select",
        datatype = "select",
        appearance = "com.lanteren.xs.android.stdlib.itemformats.SelectManyItem",
        visibility = Level.BETA,
        ios = true,
        web = true)
public class SelectManyItem extends ItemFormat {

    /**
     * Shuffles the choices unless an answer already exists.
     */
    public Boolean randomize = false;

    /**
     * All checkboxes:
     */
    private Vector<CheckBox> mCheckboxes;
    /**
     * Items:
     */
    List<SelectChoice> mItems;
    /**
     * True while the checkboxes are being initialized.
     */
    private boolean mCheckboxInit = true;

    public SelectManyItem(Context c, FormEntryPrompt p, IFormController fc) {
        super(c, p, fc);
    }

    /**
     * Also cancels a pending long press on each checkbox, since long clicks are registered on the
     * boxes rather than on this layout.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        for (CheckBox c : mCheckboxes) {
            c.cancelLongPress();
        }
    }

    /**
     * Unchecks every box; getAnswer then returns null because nothing is selected.
     */
    @Override
    public void clearAnswer() {
        for (CheckBox c : mCheckboxes) {
            if (c.isChecked()) {

                c.setChecked(false);
            }
        }
    }

    /**
     * Index i of mCheckboxes matches mItems.get(i) even after shuffling, because the list is
     * shuffled before any box is built. For example, boxes 0 and 2 checked give a SelectMultiData
     * with those two choices in list order. No checked box yields null, not an empty selection.
     */
    @Override
    public IAnswerData getAnswer() {
        Vector<Selection> vc = new Vector<>();
        for (int i = 0; i < mCheckboxes.size(); i++) {
            CheckBox c = mCheckboxes.get(i);
            if (c.isChecked()) {
                vc.add(new Selection(mItems.get(i)));
            }
        }

        if (vc.size() == 0) {
            return null;
        } else {
            return new SelectMultiData(vc);
        }
    }

    @Override
    public void init() {
        super.init();

        mCheckboxes = new Vector<>();
        mItems = mPrompt.getSelectChoices();

        this.setOrientation(LinearLayout.VERTICAL);
        // Starts as an empty list so the shuffle test and the matching loop work without a stored
        // answer; a stored answer is cast to a list of Selection.
        List<Selection> ve = new Vector<>();
        if (mPrompt.getAnswerValue() != null) {
            ve = (List<Selection>) mPrompt.getAnswerValue().getValue();
        }

        // With no choices no boxes are built, but mCheckboxInit is still cleared below.
        if (mItems != null) {

            // Shuffles only when nothing is stored yet, so an item with a saved answer lists its
            // choices in the order the prompt returns them.
            if (randomize && ve.size() <= 0)
                Collections.shuffle(mItems);
            for (int i = 0; i < mItems.size(); i++) {

                CheckBox c = new CheckBox(getContext());
                c.applyStyle(R.style.Material_Drawable_CheckBox);
                c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // read-only items revert every change after initialization
                        if (mCheckboxInit || !mPrompt.isReadOnly()) {
                            return;
                        }
                        if (compoundButton.isChecked()) {
                            compoundButton.setChecked(false);
                        } else {
                            compoundButton.setChecked(true);
                        }

                    }
                });
                c.setText(mPrompt.getSelectChoiceText(mItems.get(i)));
                c.setTextSize(TypedValue.COMPLEX_UNIT_DIP, answerFontSize);
                // Read-only prompts get boxes that can neither take focus nor be toggled.
                c.setFocusable(!mPrompt.isReadOnly());
                c.setEnabled(!mPrompt.isReadOnly());
                c.setPadding(DisplayUtil.dp2px(3.3333F, context), 0, 0, 0);
                // A choice is checked when any stored selection has the same value, wherever the
                // shuffle put it: stored values b and c check those two boxes. This runs while
                // mCheckboxInit is true, so the read-only listener leaves it alone.
                for (int vi = 0; vi < ve.size(); vi++) {
                    // match based on value, not key
                    if (mItems.get(i).getValue().equals((ve.get(vi)).getValue())) {
                        c.setChecked(true);
                        break;
                    }
                }
                mCheckboxes.add(c);

                // An empty ImageView with 6.6666 dp top padding is added before each choice as
                // vertical spacing.
                ImageView vw = new ImageView(getContext());
                vw.setPadding(0, DisplayUtil.dp2px(6.6666F, context),
                        0, 0);
                if (i != mItems.size()) {
                    addView(vw);
                }
                String audioText = mPrompt.getSpecialFormSelectChoiceText(mItems.get(i), "audio");
                String imageText = mPrompt.getSpecialFormSelectChoiceText(mItems.get(i), "image");
                String videoText = mPrompt.getSpecialFormSelectChoiceText(mItems.get(i), "video");
                String bigImageText = mPrompt.getSpecialFormSelectChoiceText(mItems.get(i), "big-image");

                // The checkbox and its media texts go into the MediaLayout, and that layout, not
                // the bare checkbox, is added to this item.
                MediaLayout miv = new MediaLayout(getContext());
                miv.setAVT(c, audioText, imageText, videoText, bigImageText);

                addView(miv);
            }

        }

        // From here on the read-only listener reverts changes.
        mCheckboxInit = false;
    }

    /**
     * Selections need no keyboard, so focusing the item hides any open soft keyboard.
     */
    @Override
    public void setFocus(Context context) {
        InputMethodManager mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * The listener goes on each checkbox, because the boxes, not this layout, receive the touches.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener ocl) {
        for (CheckBox c : mCheckboxes) {
            c.setOnLongClickListener(ocl);

        }
    }


}
