/*
 * Binds the form tester fragment layout, whose root is a RecyclerView that doubles as
 * formRecyclerView. Either inflate overload builds the tree and hands the root to bind, which does
 * no child lookup, only a null check and a cast.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class FormTesterFragmentBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView formRecyclerView;

  private FormTesterFragmentBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView formRecyclerView) {
    this.rootView = rootView;
    this.formRecyclerView = formRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTesterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTesterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.form_tester_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormTesterFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type makes this cast throw ClassCastException rather than the
    // NullPointerException used for a null root.
    RecyclerView formRecyclerView = (RecyclerView) rootView;
    return new FormTesterFragmentBinding((RecyclerView) rootView, formRecyclerView);
  }
}
