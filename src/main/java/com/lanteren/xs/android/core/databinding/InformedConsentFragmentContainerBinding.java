/*
 * Binds the informed_consent_fragment_container layout, whose root is itself a
 * FragmentContainerView. The one public field, navHostFragment, is that root. With no child
 * lookups, bind cannot fail on a missing id, only on a null or wrongly typed root.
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

public final class InformedConsentFragmentContainerBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private InformedConsentFragmentContainerBinding(@NonNull FragmentContainerView rootView,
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
  public static InformedConsentFragmentContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformedConsentFragmentContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the container itself is returned and bound. A true attachToParent
    // then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.informed_consent_fragment_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformedConsentFragmentContainerBinding bind(@NonNull View rootView) {
    // The explicit check throws NullPointerException with message rootView before the cast. A
    // non-null root of another type throws ClassCastException at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView navHostFragment = (FragmentContainerView) rootView;

    return new InformedConsentFragmentContainerBinding((FragmentContainerView) rootView,
        navHostFragment);
  }
}
