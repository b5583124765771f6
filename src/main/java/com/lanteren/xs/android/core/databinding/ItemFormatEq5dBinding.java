/*
 * Binds twelve named views of item_format_eq5d under a ConstraintLayout root: a FrameLayout, four
 * Guidelines, an ImageView and six TextViews. inflate builds the layout and passes its root to
 * bind. bind resolves the IDs one at a time and throws on the first miss, so callers get either a
 * binding with every field set or an exception. The Guidelines are bound too, so each of them must
 * exist in the layout for bind to succeed.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFormatEq5dBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Guideline guideline3;

  /**
   * high, low and middle are Guideline views like guideline3. Whatever positions they mark live in
   * the layout; these fields only reference the views.
   */
  @NonNull
  public final Guideline high;

  @NonNull
  public final Guideline low;

  @NonNull
  public final Guideline middle;

  /**
   * ImageView found by ID scale. bind only checks that it exists, not what it shows.
   */
  @NonNull
  public final ImageView scale;

  @NonNull
  public final TextView scoreView;

  /**
   * The numbered TextView fields keep their IDs' names as they stand. bind looks them up in the
   * order textView10, textView11, textView6, textView7, textView8, and that order decides which ID
   * a failure reports.
   */
  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  private ItemFormatEq5dBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull Guideline guideline3, @NonNull Guideline high,
      @NonNull Guideline low, @NonNull Guideline middle, @NonNull ImageView scale,
      @NonNull TextView scoreView, @NonNull TextView textView10, @NonNull TextView textView11,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.guideline3 = guideline3;
    this.high = high;
    this.low = low;
    this.middle = middle;
    this.scale = scale;
    this.scoreView = scoreView;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatEq5dBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless variant: the result is not attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatEq5dBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here regardless of attachToParent. When attachToParent is true, parent
    // must be non-null because addView below is called on it.
    View root = inflater.inflate(R.layout.item_format_eq5d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatEq5dBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookup order sets which view a failure names. For example, with both scale and textView8
      // absent, the exception names scale because it is tried earlier.
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.high;
      Guideline high = ViewBindings.findChildViewById(rootView, id);
      if (high == null) {
        break missingId;
      }

      id = R.id.low;
      Guideline low = ViewBindings.findChildViewById(rootView, id);
      if (low == null) {
        break missingId;
      }

      id = R.id.middle;
      Guideline middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.scale;
      ImageView scale = ViewBindings.findChildViewById(rootView, id);
      if (scale == null) {
        break missingId;
      }

      id = R.id.scoreView;
      TextView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Reached only with all twelve views found. The ConstraintLayout cast fails with
      // ClassCastException if a root of another type contains every child.
      return new ItemFormatEq5dBinding((ConstraintLayout) rootView, frameLayout, guideline3, high,
          low, middle, scale, scoreView, textView10, textView11, textView6, textView7, textView8);
    }
    // The name comes from the last ID assigned before the break, which is the first missing view
    // in lookup order. If the ID is unknown, getResourceName throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
