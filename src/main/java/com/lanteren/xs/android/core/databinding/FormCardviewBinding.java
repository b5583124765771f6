/*
 * Binds the form_cardview layout: a CardView root holding title and description TextViews, a
 * LinearLayout stored as continueButton, a divider View and a RelativeLayout text area. bind
 * resolves those five children by id in order and exposes the root a second time as cv. The first
 * child not found ends binding with a NullPointerException naming its id, so a returned binding
 * has every field non-null.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormCardviewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView cardviewDescription;

  @NonNull
  public final TextView cardviewTitle;

  @NonNull
  public final LinearLayout continueButton;

  /**
   * The same object as rootView, taken from the root rather than from an id lookup.
   */
  @NonNull
  public final CardView cv;

  /**
   * Typed as plain View, so bind stores the lookup result without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout textLayout;

  private FormCardviewBinding(@NonNull CardView rootView, @NonNull TextView cardviewDescription,
      @NonNull TextView cardviewTitle, @NonNull LinearLayout continueButton, @NonNull CardView cv,
      @NonNull View divider, @NonNull RelativeLayout textLayout) {
    this.rootView = rootView;
    this.cardviewDescription = cardviewDescription;
    this.cardviewTitle = cardviewTitle;
    this.continueButton = continueButton;
    this.cv = cv;
    this.divider = divider;
    this.textLayout = textLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, addView does it and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.form_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCardviewBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id currently being searched, so a break leaves the missing one. The lookup
    // order is cardviewDescription, cardviewTitle, continueButton, divider, textLayout.
    missingId: {
      id = R.id.cardviewDescription;
      TextView cardviewDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardviewDescription == null) {
        break missingId;
      }

      id = R.id.cardviewTitle;
      TextView cardviewTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardviewTitle == null) {
        break missingId;
      }

      id = R.id.continueButton;
      LinearLayout continueButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // The cast sits in the middle of the sequence: with a non-CardView root it throws
      // ClassCastException once the first three children are found, before divider and textLayout
      // are checked.
      CardView cv = (CardView) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.textLayout;
      RelativeLayout textLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      return new FormCardviewBinding((CardView) rootView, cardviewDescription, cardviewTitle,
          continueButton, cv, divider, textLayout);
    }
    // Reached only via break; the message carries the resource name, e.g. one ending in id/divider
    // when only the divider is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
