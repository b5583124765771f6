/*
 * Binds the preferences layout, whose root is a FragmentContainerView also exposed as
 * scanFragment. bind needs no lookup: it rejects a null root with a NullPointerException and casts
 * the root for both fields.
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

public final class FragmentPreferencesBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Same object as rootView, so getRoot() and scanFragment are interchangeable.
   */
  @NonNull
  public final FragmentContainerView scanFragment;

  private FragmentPreferencesBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView scanFragment) {
    this.rootView = rootView;
    this.scanFragment = scanFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreferencesBinding bind(@NonNull View rootView) {
    // This is the only check bind makes; its message gives the parameter name, not a resource
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView scanFragment = (FragmentContainerView) rootView;
    return new FragmentPreferencesBinding((FragmentContainerView) rootView, scanFragment);
  }
}
