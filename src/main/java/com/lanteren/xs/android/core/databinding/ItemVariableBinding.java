/*
 * Binds the item_variable layout, a LinearLayout root with two TextViews, variable_name and
 * variable_value, exposed as variableName and variableValue. inflate builds and optionally
 * attaches the tree. bind returns a binding only when both text views are found under the root.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemVariableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView variableName;

  @NonNull
  public final TextView variableValue;

  private ItemVariableBinding(@NonNull LinearLayout rootView, @NonNull TextView variableName,
      @NonNull TextView variableValue) {
    this.rootView = rootView;
    this.variableName = variableName;
    this.variableValue = variableValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVariableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVariableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent shapes the root's layout params, while attachment waits for the addView step. An
    // attachToParent of true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_variable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVariableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // variable_name is checked first. If it is missing, variable_value is never looked up and
      // the message names variable_name.
      id = R.id.variable_name;
      TextView variableName = ViewBindings.findChildViewById(rootView, id);
      if (variableName == null) {
        break missingId;
      }

      id = R.id.variable_value;
      TextView variableValue = ViewBindings.findChildViewById(rootView, id);
      if (variableValue == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ItemVariableBinding((LinearLayout) rootView, variableName, variableValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
