/*
 * Binds the proband_type layout, a LinearLayout root with three buttons: demoButton, ownSmartphone
 * and prepareSmartphone. inflate creates the layout and calls bind, which looks the buttons up by
 * id in that order. bind builds the binding only when all three are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProbandTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button demoButton;

  @NonNull
  public final Button ownSmartphone;

  @NonNull
  public final Button prepareSmartphone;

  private ProbandTypeBinding(@NonNull LinearLayout rootView, @NonNull Button demoButton,
      @NonNull Button ownSmartphone, @NonNull Button prepareSmartphone) {
    this.rootView = rootView;
    this.demoButton = demoButton;
    this.ownSmartphone = ownSmartphone;
    this.prepareSmartphone = prepareSmartphone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProbandTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProbandTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives the layout root; attaching to parent is
    // done afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.proband_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProbandTypeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Example: with demoButton present and ownSmartphone missing, the block exits with id equal to
    // R.id.ownSmartphone, and prepareSmartphone is not searched.
    missingId: {
      id = R.id.demoButton;
      Button demoButton = ViewBindings.findChildViewById(rootView, id);
      if (demoButton == null) {
        break missingId;
      }

      id = R.id.ownSmartphone;
      Button ownSmartphone = ViewBindings.findChildViewById(rootView, id);
      if (ownSmartphone == null) {
        break missingId;
      }

      id = R.id.prepareSmartphone;
      Button prepareSmartphone = ViewBindings.findChildViewById(rootView, id);
      if (prepareSmartphone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ProbandTypeBinding((LinearLayout) rootView, demoButton, ownSmartphone,
          prepareSmartphone);
    }
    // getResourceName turns the stored id into the name shown in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
