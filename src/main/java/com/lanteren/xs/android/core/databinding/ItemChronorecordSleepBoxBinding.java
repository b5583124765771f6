/*
 * Binds an ImageButton and a TextView that item_chronorecord_sleep_box places straight into a
 * caller's container. inflate attaches the layout to parent and then binds parent itself, so the
 * root returned by getRoot is that container, not a newly created view.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemChronorecordSleepBoxBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever container was passed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton imgButton;

  @NonNull
  public final TextView textView;

  private ItemChronorecordSleepBoxBinding(@NonNull View rootView, @NonNull ImageButton imgButton,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.imgButton = imgButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChronorecordSleepBoxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the non-null annotation at runtime, because both the inflation target and the later
    // search for the two children are this parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Its return value is
    // ignored because the children are looked up under parent instead.
    inflater.inflate(R.layout.item_chronorecord_sleep_box, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemChronorecordSleepBoxBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.imgButton;
      ImageButton imgButton = ViewBindings.findChildViewById(rootView, id);
      if (imgButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ItemChronorecordSleepBoxBinding(rootView, imgButton, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
