/*
 * Binds the item_medilist_dialog_fragment_new_medicine layout: a LinearLayout root, exposed both
 * as the root and as editName, holding two EditTexts and a Spinner. inflate creates and optionally
 * attaches the tree, and bind resolves the three children in the order mediDose, mediName,
 * mediType. The binding is built only when all three exist. Otherwise the resource name of the
 * first absent one goes into a NullPointerException.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMedilistDialogFragmentNewMedicineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout object as the private root.
   */
  @NonNull
  public final LinearLayout editName;

  @NonNull
  public final EditText mediDose;

  @NonNull
  public final EditText mediName;

  @NonNull
  public final Spinner mediType;

  private ItemMedilistDialogFragmentNewMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editName, @NonNull EditText mediDose, @NonNull EditText mediName,
      @NonNull Spinner mediType) {
    this.rootView = rootView;
    this.editName = editName;
    this.mediDose = mediDose;
    this.mediName = mediName;
    this.mediType = mediType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedilistDialogFragmentNewMedicineBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedilistDialogFragmentNewMedicineBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root parent-based layout params without
    // attaching it. If attachToParent is true and parent is null, the code below calls addView on
    // null.
    View root = inflater.inflate(R.layout.item_medilist_dialog_fragment_new_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedilistDialogFragmentNewMedicineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // editName is taken by casting the root, not by lookup, so it is never the id reported as
      // missing. A root that is not a LinearLayout throws ClassCastException here, before any
      // lookup runs.
      LinearLayout editName = (LinearLayout) rootView;
      id = R.id.mediDose;
      EditText mediDose = ViewBindings.findChildViewById(rootView, id);
      if (mediDose == null) {
        break missingId;
      }

      // Checked after mediDose, so if both EditTexts are missing the error names mediDose.
      id = R.id.mediName;
      EditText mediName = ViewBindings.findChildViewById(rootView, id);
      if (mediName == null) {
        break missingId;
      }

      id = R.id.mediType;
      Spinner mediType = ViewBindings.findChildViewById(rootView, id);
      if (mediType == null) {
        break missingId;
      }

      return new ItemMedilistDialogFragmentNewMedicineBinding((LinearLayout) rootView, editName,
          mediDose, mediName, mediType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
