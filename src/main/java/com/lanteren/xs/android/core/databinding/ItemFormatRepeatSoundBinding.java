/*
 * Binds the item_format_repeat_sound layout: a ConstraintLayout root with two guidelines and a
 * VuMeterView from an external library. inflate creates the view tree, optionally attaches it, and
 * delegates to bind. bind looks up the three children in order and returns a binding only when all
 * of them are found. A missing child ends in a NullPointerException carrying that child's resource
 * name, never in a binding with a null field.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFormatRepeatSoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline33Percent;

  @NonNull
  public final Guideline guideline66Percent;

  @NonNull
  public final VuMeterView repeatSoundVisualizer;

  private ItemFormatRepeatSoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline33Percent, @NonNull Guideline guideline66Percent,
      @NonNull VuMeterView repeatSoundVisualizer) {
    this.rootView = rootView;
    this.guideline33Percent = guideline33Percent;
    this.guideline66Percent = guideline66Percent;
    this.repeatSoundVisualizer = repeatSoundVisualizer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatRepeatSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatRepeatSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_format_repeat_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatRepeatSoundBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order matters only for the error: if both guidelines are missing, the message names
      // guideline_33_percent because it is checked first.
      id = R.id.guideline_33_percent;
      Guideline guideline33Percent = ViewBindings.findChildViewById(rootView, id);
      if (guideline33Percent == null) {
        break missingId;
      }

      id = R.id.guideline_66_percent;
      Guideline guideline66Percent = ViewBindings.findChildViewById(rootView, id);
      if (guideline66Percent == null) {
        break missingId;
      }

      id = R.id.repeat_sound_visualizer;
      VuMeterView repeatSoundVisualizer = ViewBindings.findChildViewById(rootView, id);
      if (repeatSoundVisualizer == null) {
        break missingId;
      }

      return new ItemFormatRepeatSoundBinding((ConstraintLayout) rootView, guideline33Percent,
          guideline66Percent, repeatSoundVisualizer);
    }
    // getResourceName turns the stored id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
