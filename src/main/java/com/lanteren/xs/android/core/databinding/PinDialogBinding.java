/*
 * Binds the pin_dialog layout, whose LinearLayout root holds the pincode EditText. inflate creates
 * the layout and calls bind, which reuses the root as pinLayoutRoot and finds pincode by id. If
 * pincode is absent, bind throws a NullPointerException with its resource name.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PinDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, so both fields refer to one view.
   */
  @NonNull
  public final LinearLayout pinLayoutRoot;

  @NonNull
  public final EditText pincode;

  private PinDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout pinLayoutRoot,
      @NonNull EditText pincode) {
    this.rootView = rootView;
    this.pinLayoutRoot = pinLayoutRoot;
    this.pincode = pincode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root returned here is the layout's own LinearLayout because attaching is left off; a
    // true attachToParent adds it to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.pin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinDialogBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    missingId: {
      // The cast runs before the lookup, so a root that is not a LinearLayout throws
      // ClassCastException before a missing pincode can be reported.
      LinearLayout pinLayoutRoot = (LinearLayout) rootView;

      id = R.id.pincode;
      EditText pincode = ViewBindings.findChildViewById(rootView, id);
      if (pincode == null) {
        break missingId;
      }

      return new PinDialogBinding((LinearLayout) rootView, pinLayoutRoot, pincode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
