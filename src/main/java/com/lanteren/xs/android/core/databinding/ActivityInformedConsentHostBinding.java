/*
 * Binds the informed-consent host layout to a holder with its CoordinatorLayout root and the
 * accept button, a FloatingActionButton. inflate builds the view tree and passes it to bind. bind
 * requires the button and throws a NullPointerException naming its id when it is missing.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityInformedConsentHostBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final FloatingActionButton informedConsentAcceptButton;

  private ActivityInformedConsentHostBinding(CoordinatorLayout rootView,
      FloatingActionButton informedConsentAcceptButton) {
    this.rootView = rootView;
    this.informedConsentAcceptButton = informedConsentAcceptButton;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityInformedConsentHostBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityInformedConsentHostBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached. parent, if given, still provides layout params, and addView
    // attaches the view only on request.
    View root = inflater.inflate(R.layout.activity_informed_consent_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityInformedConsentHostBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      FloatingActionButton informedConsentAcceptButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.informed_consent_accept_button);
      if (informedConsentAcceptButton == null) {
        id = R.id.informed_consent_accept_button;
        break missingId;
      }

      // The root must be a CoordinatorLayout. Another root type throws ClassCastException here,
      // after the button was found.
      return new ActivityInformedConsentHostBinding((CoordinatorLayout) rootView,
          informedConsentAcceptButton);
    }
    // getResourceName yields the full package:type/entry name, for example one ending in
    // id/informed_consent_accept_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
