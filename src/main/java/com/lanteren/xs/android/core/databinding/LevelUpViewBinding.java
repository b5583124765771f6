/*
 * Binds the level_up_view layout, whose root is a single TextView with no children to look up.
 * bind only checks the view for null and casts it, so there is no missing-id path here.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class LevelUpViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the same TextView as the root, because bind passes one object for both constructor
   * arguments.
   */
  @NonNull
  public final TextView newLevelView;

  private LevelUpViewBinding(@NonNull TextView rootView, @NonNull TextView newLevelView) {
    this.rootView = rootView;
    this.newLevelView = newLevelView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelUpViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LevelUpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.level_up_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelUpViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // With no child lookups, a null view is the only failure reported through exception text. A
      // root that is not a TextView fails the cast below instead.
      throw new NullPointerException("rootView");
    }

    TextView newLevelView = (TextView) rootView;

    return new LevelUpViewBinding((TextView) rootView, newLevelView);
  }
}
