/*
 * Binds the item_format_pattern layout, whose ConstraintLayout root must contain a PatternLockView
 * with the id pattern_lock_view. inflate builds the tree and hands it to bind, which either
 * returns a binding holding both views or throws naming the missing id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.andrognito.patternlockview.PatternLockView;
import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFormatPatternBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PatternLockView patternLockView;

  private ItemFormatPatternBinding(@NonNull ConstraintLayout rootView,
      @NonNull PatternLockView patternLockView) {
    this.rootView = rootView;
    this.patternLockView = patternLockView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFormatPatternBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFormatPatternBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout params, and attaching happens in the next step.
    // That step needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_format_pattern, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFormatPatternBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With a single lookup, pattern_lock_view is the only id that can reach the throw below.
    missingId: {
      id = R.id.pattern_lock_view;
      PatternLockView patternLockView = ViewBindings.findChildViewById(rootView, id);
      if (patternLockView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the bound root is not a ConstraintLayout.
      return new ItemFormatPatternBinding((ConstraintLayout) rootView, patternLockView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
