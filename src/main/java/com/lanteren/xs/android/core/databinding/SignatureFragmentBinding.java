/*
 * Wraps the signature_fragment layout in typed view references. inflate builds the view tree from
 * the layout resource, optionally attaches it to a parent, then hands the root to bind. bind looks
 * up each child by ID and returns a binding only when the clear button, signature area, its
 * surrounding layout and the text view are all found. The three guidelines are looked up but may
 * be absent. The root must be a ConstraintLayout, and it is stored twice, as the private root and
 * as signatureLayout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.SignatureView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignatureFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton clearButton;

  /**
   * Null when the inflated layout has no view with this ID, so callers must check before using it;
   * guideline7 and guideline8 follow the same rule.
   */
  @Nullable
  public final Guideline guideline6;

  @Nullable
  public final Guideline guideline7;

  @Nullable
  public final Guideline guideline8;

  @NonNull
  public final SignatureView signatureArea;

  @NonNull
  public final RelativeLayout signatureAreaLayout;

  /**
   * Same object as the root returned by getRoot, exposed as a public field because rootView itself
   * is private.
   */
  @NonNull
  public final ConstraintLayout signatureLayout;

  @NonNull
  public final TextView signatureTextView;

  private SignatureFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton clearButton, @Nullable Guideline guideline6,
      @Nullable Guideline guideline7, @Nullable Guideline guideline8,
      @NonNull SignatureView signatureArea, @NonNull RelativeLayout signatureAreaLayout,
      @NonNull ConstraintLayout signatureLayout, @NonNull TextView signatureTextView) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.signatureArea = signatureArea;
    this.signatureAreaLayout = signatureAreaLayout;
    this.signatureLayout = signatureLayout;
    this.signatureTextView = signatureTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching layout parameters;
    // nothing is attached here, since attaching follows the caller's flag.
    View root = inflater.inflate(R.layout.signature_fragment, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the last ID looked up, so any break out of this block leaves the failing ID
    // for the message below; e.g. a layout with clearButton but no signatureArea breaks with id
    // still equal to R.id.signatureArea.
    missingId: {
      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // the guidelines are optional and may be null
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, R.id.guideline6);

      Guideline guideline7 = ViewBindings.findChildViewById(rootView, R.id.guideline7);

      Guideline guideline8 = ViewBindings.findChildViewById(rootView, R.id.guideline8);

      id = R.id.signatureArea;
      SignatureView signatureArea = ViewBindings.findChildViewById(rootView, id);
      if (signatureArea == null) {
        break missingId;
      }

      id = R.id.signatureAreaLayout;
      RelativeLayout signatureAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (signatureAreaLayout == null) {
        break missingId;
      }

      // Casts the root itself rather than searching for a child; a root of another type throws
      // ClassCastException here, before signatureTextView is checked.
      ConstraintLayout signatureLayout = (ConstraintLayout) rootView;

      id = R.id.signatureTextView;
      TextView signatureTextView = ViewBindings.findChildViewById(rootView, id);
      if (signatureTextView == null) {
        break missingId;
      }

      return new SignatureFragmentBinding((ConstraintLayout) rootView, clearButton, guideline6,
          guideline7, guideline8, signatureArea, signatureAreaLayout, signatureLayout,
          signatureTextView);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message,
    // and itself throws if the resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
