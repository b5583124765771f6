/*
 * Binds the five typed child views of the indefinite_finishable layout under a ConstraintLayout
 * root: a progress view, a finished-state image, a coordinator layout, a button and a text view.
 * inflate creates the tree and hands its root to bind. bind looks up the five ids in a fixed order
 * and stops at the first one absent. Callers then use the returned object's public fields instead
 * of repeated id lookups.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanteren.xs.android.core.R;
import com.rey.material.widget.ProgressView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IndefiniteFinishableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressView indefiniteCompletableProgressBar;

  @NonNull
  public final ImageView indefiniteCompletableProgressFinishedImage;

  @NonNull
  public final CoordinatorLayout indefiniteCompletableProgressLayout;

  @NonNull
  public final Button indefiniteCompletableShowFile;

  @NonNull
  public final TextView indefiniteCompletableText;

  private IndefiniteFinishableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressView indefiniteCompletableProgressBar,
      @NonNull ImageView indefiniteCompletableProgressFinishedImage,
      @NonNull CoordinatorLayout indefiniteCompletableProgressLayout,
      @NonNull Button indefiniteCompletableShowFile,
      @NonNull TextView indefiniteCompletableText) {
    this.rootView = rootView;
    this.indefiniteCompletableProgressBar = indefiniteCompletableProgressBar;
    this.indefiniteCompletableProgressFinishedImage = indefiniteCompletableProgressFinishedImage;
    this.indefiniteCompletableProgressLayout = indefiniteCompletableProgressLayout;
    this.indefiniteCompletableShowFile = indefiniteCompletableShowFile;
    this.indefiniteCompletableText = indefiniteCompletableText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndefiniteFinishableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndefiniteFinishableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, bind receives the inflated root rather than parent. When
    // attachToParent is true, that root is added to parent afterwards, so parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.indefinite_finishable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndefiniteFinishableBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id holding the id of the view that was not found. For example, if the
    // progress bar and image are present but the coordinator layout is absent, the exception
    // reports indefinite_completable_progress_layout and the two later lookups are never tried.
    missingId: {
      id = R.id.indefinite_completable_progress_bar;
      ProgressView indefiniteCompletableProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteCompletableProgressBar == null) {
        break missingId;
      }

      id = R.id.indefinite_completable_progress_finished_image;
      ImageView indefiniteCompletableProgressFinishedImage = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteCompletableProgressFinishedImage == null) {
        break missingId;
      }

      id = R.id.indefinite_completable_progress_layout;
      CoordinatorLayout indefiniteCompletableProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteCompletableProgressLayout == null) {
        break missingId;
      }

      id = R.id.indefinite_completable_show_file;
      Button indefiniteCompletableShowFile = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteCompletableShowFile == null) {
        break missingId;
      }

      id = R.id.indefinite_completable_text;
      TextView indefiniteCompletableText = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteCompletableText == null) {
        break missingId;
      }

      // The root is cast only after all five children were found, so a layout whose root is not a
      // ConstraintLayout fails here with ClassCastException.
      return new IndefiniteFinishableBinding((ConstraintLayout) rootView,
          indefiniteCompletableProgressBar, indefiniteCompletableProgressFinishedImage,
          indefiniteCompletableProgressLayout, indefiniteCompletableShowFile,
          indefiniteCompletableText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable resource name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
