/*
 * Binds the item_medilist_dialog_fragment_enter_taken_medicine layout, whose LinearLayout root is
 * itself exposed as editName alongside a NumberPicker named mediTaken. bind needs only one child
 * lookup, so mediTaken is the only id that can appear in its missing-view exception.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMedilistDialogFragmentEnterTakenMedicineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as the root returned by getRoot, since bind assigns the root to both
   * fields.
   */
  @NonNull
  public final LinearLayout editName;

  @NonNull
  public final NumberPicker mediTaken;

  private ItemMedilistDialogFragmentEnterTakenMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editName, @NonNull NumberPicker mediTaken) {
    this.rootView = rootView;
    this.editName = editName;
    this.mediTaken = mediTaken;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedilistDialogFragmentEnterTakenMedicineBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedilistDialogFragmentEnterTakenMedicineBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and the following addView does the attaching. An
    // attachToParent of true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.item_medilist_dialog_fragment_enter_taken_medicine,
        parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedilistDialogFragmentEnterTakenMedicineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // editName is the root itself, taken by a cast instead of a child lookup, so it can never be
      // reported missing. A root that is not a LinearLayout fails here with ClassCastException.
      LinearLayout editName = (LinearLayout) rootView;
      id = R.id.mediTaken;
      NumberPicker mediTaken = ViewBindings.findChildViewById(rootView, id);
      if (mediTaken == null) {
        break missingId;
      }

      return new ItemMedilistDialogFragmentEnterTakenMedicineBinding((LinearLayout) rootView,
          editName, mediTaken);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
