/*
 * Holds typed references to the colorpicker_itemformat layout: a ConstraintLayout root with two
 * image views and a guideline. Inflating through either inflate overload ends in bind. bind finds
 * all three children, or throws naming the first one missing, and only then builds the object.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class ColorpickerItemformatBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final ImageView colorPickerImage;

@NonNull
public final Guideline guideline4;

@NonNull
public final ImageView selectedColor;

/**
 * Private, so instances come only from bind, after every reference has been checked to be
 * non-null.
 */
private ColorpickerItemformatBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull ImageView colorPickerImage, @NonNull Guideline guideline4,
                                     @NonNull ImageView selectedColor) {
    this.rootView = rootView;
    this.colorPickerImage = colorPickerImage;
    this.guideline4 = guideline4;
    this.selectedColor = selectedColor;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
    return rootView;
}

@NonNull
public static ColorpickerItemformatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static ColorpickerItemformatBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the new root rather than parent; parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.colorpicker_itemformat, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ColorpickerItemformatBinding bind(@NonNull View rootView) {
    // Records the id under lookup so the throw below can report which view was missing.
    int id;
    missingId: {
        id = R.id.color_picker_image;
        ImageView colorPickerImage = ViewBindings.findChildViewById(rootView, id);
        if (colorPickerImage == null) {
            break missingId;
        }

        // Lookups run in a fixed order, so if several views are missing the error names the first:
        // with color_picker_image present and both guideline4 and selected_color absent, the
        // message names guideline4.
        id = R.id.guideline4;
        Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
        if (guideline4 == null) {
            break missingId;
        }

        id = R.id.selected_color;
        ImageView selectedColor = ViewBindings.findChildViewById(rootView, id);
        if (selectedColor == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
        return new ColorpickerItemformatBinding((ConstraintLayout) rootView, colorPickerImage,
                guideline4, selectedColor);
    }
    // Reached only by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
