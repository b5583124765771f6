/*
 * Binds the debug log issue description layout, a ConstraintLayout root with one EditText. bind
 * makes a single lookup for that field. If it is absent, the labeled block is left and a
 * NullPointerException names the missing resource; otherwise the root is cast and both views go
 * into the binding.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDebugLogIssueDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null once bind returns; bind throws instead of building a binding without it.
   */
  @NonNull
  public final EditText sendDebugLogIssueDescriptionField;

  private FragmentDebugLogIssueDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText sendDebugLogIssueDescriptionField) {
    this.rootView = rootView;
    this.sendDebugLogIssueDescriptionField = sendDebugLogIssueDescriptionField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugLogIssueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugLogIssueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here. The root is attached by hand below when
    // attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_debug_log_issue_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugLogIssueDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.send_debug_log_issue_description_field;
      EditText sendDebugLogIssueDescriptionField = ViewBindings.findChildViewById(rootView, id);
      if (sendDebugLogIssueDescriptionField == null) {
        break missingId;
      }

      return new FragmentDebugLogIssueDescriptionBinding((ConstraintLayout) rootView,
          sendDebugLogIssueDescriptionField);
    }
    // With a single lookup, id can only hold send_debug_log_issue_description_field here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
