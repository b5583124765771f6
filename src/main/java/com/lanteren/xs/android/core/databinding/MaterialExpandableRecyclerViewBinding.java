/*
 * Binds the material_expandable_recycler_view layout, whose LinearLayout root is exposed both
 * through getRoot and as expandableItems. bind only null-checks and casts the view, so inflate
 * followed by bind never searches for children.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class MaterialExpandableRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares its object with rootView, so changes made through either field affect the same layout.
   */
  @NonNull
  public final LinearLayout expandableItems;

  private MaterialExpandableRecyclerViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout expandableItems) {
    this.rootView = rootView;
    this.expandableItems = expandableItems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialExpandableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialExpandableRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.material_expandable_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialExpandableRecyclerViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here; this is the only failure
    // besides the null check above.
    LinearLayout expandableItems = (LinearLayout) rootView;

    return new MaterialExpandableRecyclerViewBinding((LinearLayout) rootView, expandableItems);
  }
}
