/*
 * Holds typed references to the views of the item_format_label_new_static_location layout. Both
 * inflate overloads create the view tree, optionally attach it, and end in bind, which is the one
 * place where views are found and checked. bind resolves six child ids in a fixed order and builds
 * the binding only when all six exist. Otherwise it throws with the resource name of the first
 * absent id. The fields are final and are set once by the private constructor.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenTagView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFormatLabelNewStaticLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline11;

  @NonNull
  public final FrameLayout labelNewStaticLocationMapViewContainer;

  @NonNull
  public final Button labelNewStaticLocationNext;

  @NonNull
  public final Button labelNewStaticLocationPrevious;

  @NonNull
  public final TextView labelNewStaticLocationTime;

  @NonNull
  public final LanterenTagView lanterenTagView;

  private ItemFormatLabelNewStaticLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline11, @NonNull FrameLayout labelNewStaticLocationMapViewContainer,
      @NonNull Button labelNewStaticLocationNext, @NonNull Button labelNewStaticLocationPrevious,
      @NonNull TextView labelNewStaticLocationTime, @NonNull LanterenTagView lanterenTagView) {
    this.rootView = rootView;
    this.guideline11 = guideline11;
    this.labelNewStaticLocationMapViewContainer = labelNewStaticLocationMapViewContainer;
    this.labelNewStaticLocationNext = labelNewStaticLocationNext;
    this.labelNewStaticLocationPrevious = labelNewStaticLocationPrevious;
    this.labelNewStaticLocationTime = labelNewStaticLocationTime;
    this.lanterenTagView = lanterenTagView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached, so
    // the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can give the root its layout params. Attach is forced to
    // false here because the addView below does the attaching, so an attachToParent of true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_format_label_new_static_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatLabelNewStaticLocationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // For example, if both buttons exist but the time label does not, id holds
    // label_new_static_location_time when the block is left, and the lanteren_tag_view lookup
    // never runs.
    missingId: {
      id = R.id.guideline11;
      Guideline guideline11 = ViewBindings.findChildViewById(rootView, id);
      if (guideline11 == null) {
        break missingId;
      }

      id = R.id.label_new_static_location_map_view_container;
      FrameLayout labelNewStaticLocationMapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationMapViewContainer == null) {
        break missingId;
      }

      id = R.id.label_new_static_location_next;
      Button labelNewStaticLocationNext = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationNext == null) {
        break missingId;
      }

      id = R.id.label_new_static_location_previous;
      Button labelNewStaticLocationPrevious = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationPrevious == null) {
        break missingId;
      }

      id = R.id.label_new_static_location_time;
      TextView labelNewStaticLocationTime = ViewBindings.findChildViewById(rootView, id);
      if (labelNewStaticLocationTime == null) {
        break missingId;
      }

      id = R.id.lanteren_tag_view;
      LanterenTagView lanterenTagView = ViewBindings.findChildViewById(rootView, id);
      if (lanterenTagView == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a ConstraintLayout then
      // fails this cast with ClassCastException.
      return new ItemFormatLabelNewStaticLocationBinding((ConstraintLayout) rootView, guideline11,
          labelNewStaticLocationMapViewContainer, labelNewStaticLocationNext,
          labelNewStaticLocationPrevious, labelNewStaticLocationTime, lanterenTagView);
    }
    // The stored id is turned into its package:type/entry resource name, so the message names the
    // layout entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
