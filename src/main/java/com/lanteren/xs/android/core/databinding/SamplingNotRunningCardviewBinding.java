/*
 * Binds the sampling_not_running_cardview layout, a CardView root containing a title TextView, a
 * divider View and a LinearLayout named startStudyButton. inflate creates the layout and delegates
 * to bind, which finds the three children by id and keeps them in final fields. A missing child
 * aborts bind with a NullPointerException naming its id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SamplingNotRunningCardviewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cardviewTitle;

  @NonNull
  public final View divider;

  /**
   * Typed as a LinearLayout, so the view with this id must be one or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout startStudyButton;

  private SamplingNotRunningCardviewBinding(@NonNull CardView rootView,
      @NonNull TextView cardviewTitle, @NonNull View divider,
      @NonNull LinearLayout startStudyButton) {
    this.rootView = rootView;
    this.cardviewTitle = cardviewTitle;
    this.divider = divider;
    this.startStudyButton = startStudyButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SamplingNotRunningCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SamplingNotRunningCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the CardView itself; a true
    // attachToParent adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.sampling_not_running_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SamplingNotRunningCardviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Lookups run title, divider, startStudyButton; for example, a layout lacking only the divider
    // ends here with id set to R.id.divider.
    missingId: {
      id = R.id.cardviewTitle;
      TextView cardviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardviewTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.startStudyButton;
      LinearLayout startStudyButton = ViewBindings.findChildViewById(rootView, id);
      if (startStudyButton == null) {
        break missingId;
      }

      // The root must be a CardView for this cast to succeed.
      return new SamplingNotRunningCardviewBinding((CardView) rootView, cardviewTitle, divider,
          startStudyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
