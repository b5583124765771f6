/*
 * Binds the item_medilist_adapter_medicine layout, a LinearLayout root holding two TextViews with
 * the ids mediName and mediTaken. inflate creates and optionally attaches the tree. bind then
 * finds both text views and returns the binding, or throws with the resource name of the first one
 * not found.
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

public final class ItemMedilistAdapterMedicineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mediName;

  @NonNull
  public final TextView mediTaken;

  private ItemMedilistAdapterMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mediName, @NonNull TextView mediTaken) {
    this.rootView = rootView;
    this.mediName = mediName;
    this.mediTaken = mediTaken;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedilistAdapterMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedilistAdapterMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params, while attaching is left to the addView call.
    // That call requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_medilist_adapter_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedilistAdapterMedicineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // mediName is checked before mediTaken, so if both are absent the error names mediName.
      id = R.id.mediName;
      TextView mediName = ViewBindings.findChildViewById(rootView, id);
      if (mediName == null) {
        break missingId;
      }

      id = R.id.mediTaken;
      TextView mediTaken = ViewBindings.findChildViewById(rootView, id);
      if (mediTaken == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and any other root type fails with ClassCastException.
      return new ItemMedilistAdapterMedicineBinding((LinearLayout) rootView, mediName, mediTaken);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
