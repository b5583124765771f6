/*
 * Binds the informed_consent_nested_host_fragment_container layout, whose root is a
 * FragmentContainerView exposed both through getRoot and as navHostFragment. Because nothing is
 * looked up by id, bind only checks the root for null and casts it to the container type.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class InformedConsentNestedHostFragmentContainerBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private InformedConsentNestedHostFragmentContainerBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static InformedConsentNestedHostFragmentContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformedConsentNestedHostFragmentContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the container, not parent, reaches bind. The optional addView that
    // follows requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.informed_consent_nested_host_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformedConsentNestedHostFragmentContainerBinding bind(@NonNull View rootView) {
    // A null root fails here with message rootView. A root of the wrong type fails later at the
    // cast with ClassCastException, so both fields always hold one FragmentContainerView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView navHostFragment = (FragmentContainerView) rootView;

    return new InformedConsentNestedHostFragmentContainerBinding((FragmentContainerView) rootView,
        navHostFragment);
  }
}
