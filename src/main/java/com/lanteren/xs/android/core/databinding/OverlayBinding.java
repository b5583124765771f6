/*
 * Binds the overlay layout, a RelativeLayout root with two TextViews, lockedAppName and
 * lockedAppDesc. inflate creates the layout and calls bind, which looks both labels up by id. If
 * either is missing, bind throws a NullPointerException naming the first one missing.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lockedAppDesc;

  @NonNull
  public final TextView lockedAppName;

  private OverlayBinding(@NonNull RelativeLayout rootView, @NonNull TextView lockedAppDesc,
      @NonNull TextView lockedAppName) {
    this.rootView = rootView;
    this.lockedAppDesc = lockedAppDesc;
    this.lockedAppName = lockedAppName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching returns the overlay root itself, which bind
    // needs; attaching follows only if requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // lockedAppDesc is checked before lockedAppName, so when both are absent the message names
    // lockedAppDesc.
    missingId: {
      id = R.id.lockedAppDesc;
      TextView lockedAppDesc = ViewBindings.findChildViewById(rootView, id);
      if (lockedAppDesc == null) {
        break missingId;
      }

      id = R.id.lockedAppName;
      TextView lockedAppName = ViewBindings.findChildViewById(rootView, id);
      if (lockedAppName == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new OverlayBinding((RelativeLayout) rootView, lockedAppDesc, lockedAppName);
    }
    // getResourceName maps the id kept from the failed lookup to its name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
