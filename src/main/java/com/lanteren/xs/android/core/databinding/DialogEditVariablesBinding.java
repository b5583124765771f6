/*
 * Binds the dialog_edit_variables layout, a LinearLayout root containing one EditText. inflate
 * hands the inflated root to bind, which looks up variable_value_edit_text. bind either wraps that
 * view with the root or throws a NullPointerException naming the id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogEditVariablesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText variableValueEditText;

  private DialogEditVariablesBinding(@NonNull LinearLayout rootView,
      @NonNull EditText variableValueEditText) {
    this.rootView = rootView;
    this.variableValueEditText = variableValueEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditVariablesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditVariablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_variables, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditVariablesBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup the labelled block still leads to the shared error path: a break means
    // the EditText was absent and id names it.
    missingId: {
      id = R.id.variable_value_edit_text;
      EditText variableValueEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (variableValueEditText == null) {
        break missingId;
      }

      // A root other than LinearLayout fails this cast with ClassCastException.
      return new DialogEditVariablesBinding((LinearLayout) rootView, variableValueEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
