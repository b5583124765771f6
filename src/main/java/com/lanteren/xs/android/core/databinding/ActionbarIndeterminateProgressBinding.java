/*
 * Binds the action-bar progress layout to a typed holder. inflate builds the view tree, bind finds
 * the one required ProgressBar child and fails fast if it is absent, and getRoot returns the
 * FrameLayout at the top.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionbarIndeterminateProgressBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ProgressBar progress;

  private ActionbarIndeterminateProgressBinding(FrameLayout rootView,
      ProgressBar progress) {
    this.rootView = rootView;
    this.progress = progress;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActionbarIndeterminateProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionbarIndeterminateProgressBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToRoot false, so parent only supplies layout params and the
    // view is added only when asked. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.actionbar_indeterminate_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionbarIndeterminateProgressBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progress == null) {
        id = R.id.progress;
        break missingId;
      }

      return new ActionbarIndeterminateProgressBinding((FrameLayout) rootView, progress);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, for
    // example one ending in id/progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
