/*
 * Binds the nested informed-consent host layout to a holder with its CoordinatorLayout root, the
 * accept button and a FragmentContainerView. inflate builds the tree and hands it to bind, which
 * requires both children in order, button first, and throws naming the first one absent. A
 * returned holder therefore has both fields non-null.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityInformedConsentNestedHostBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final FloatingActionButton informedConsentAcceptButton;

  public final FragmentContainerView navHostFragment;

  private ActivityInformedConsentNestedHostBinding(CoordinatorLayout rootView,
      FloatingActionButton informedConsentAcceptButton,
      FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.informedConsentAcceptButton = informedConsentAcceptButton;
    this.navHostFragment = navHostFragment;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityInformedConsentNestedHostBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityInformedConsentNestedHostBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because otherwise addView is called on
    // it.
    View root = inflater.inflate(R.layout.activity_informed_consent_nested_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityInformedConsentNestedHostBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      FloatingActionButton informedConsentAcceptButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.informed_consent_accept_button);
      if (informedConsentAcceptButton == null) {
        id = R.id.informed_consent_accept_button;
        break missingId;
      }

      // This lookup is reached only after the button was found. If both views are missing, the
      // message names informed_consent_accept_button, not nav_host_fragment.
      FragmentContainerView navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.nav_host_fragment);
      if (navHostFragment == null) {
        id = R.id.nav_host_fragment;
        break missingId;
      }

      // Both checked children pass straight into the private constructor, and no other path
      // creates the holder.
      return new ActivityInformedConsentNestedHostBinding((CoordinatorLayout) rootView,
          informedConsentAcceptButton, navHostFragment);
    }
    // id holds whichever lookup broke the block, and its resource name becomes the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
