/*
 * Binds the form tester activity layout, whose root is itself a FragmentContainerView, so no child
 * lookup is made. The inflate overloads build the view tree and pass its root to bind, which
 * checks for null and casts.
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

public final class FormTesterActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView formTesterFragment;

  private FormTesterActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView formTesterFragment) {
    // rootView and formTesterFragment end up as the same object, since the root view is the
    // container.
    this.rootView = rootView;
    this.formTesterFragment = formTesterFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTesterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTesterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so it can supply layout parameters. If
    // attaching is asked for, it is done by hand below, and then parent must not be null.
    View root = inflater.inflate(R.layout.form_tester_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormTesterActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView formTesterFragment = (FragmentContainerView) rootView;
    return new FormTesterActivityBinding((FragmentContainerView) rootView, formTesterFragment);
  }
}
