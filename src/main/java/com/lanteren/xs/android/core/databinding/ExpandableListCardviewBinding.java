/*
 * Binds the expandable_list_cardview layout, a lone CardView root. There are no child ids, so bind
 * only checks the root for null and casts it. The same CardView is exposed through getRoot and
 * through expandableListCardView.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class ExpandableListCardviewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView expandableListCardView;

  private ExpandableListCardviewBinding(@NonNull CardView rootView,
      @NonNull CardView expandableListCardView) {
    this.rootView = rootView;
    this.expandableListCardView = expandableListCardView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableListCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand when asked; a null parent with attachToParent true
    // fails at addView.
    View root = inflater.inflate(R.layout.expandable_list_cardview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListCardviewBinding bind(@NonNull View rootView) {
    // Only a null root is rejected here; with no lookups, nothing else would reject it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CardView throws ClassCastException here.
    CardView expandableListCardView = (CardView) rootView;

    return new ExpandableListCardviewBinding((CardView) rootView, expandableListCardView);
  }
}
