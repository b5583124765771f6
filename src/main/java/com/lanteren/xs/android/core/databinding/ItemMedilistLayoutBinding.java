/*
 * Binds the item_medilist_layout layout, a LinearLayout root holding a Button with the id
 * addButton and a ListView with the id mediListView. inflate creates and optionally attaches the
 * tree. bind finds both children and returns the binding, or throws naming the first id not found.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMedilistLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final ListView mediListView;

  private ItemMedilistLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button addButton,
      @NonNull ListView mediListView) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.mediListView = mediListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedilistLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedilistLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params, and attaching is left to the addView below. That call
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_medilist_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedilistLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // addButton is looked up first, so it is the id reported when both views are absent.
      id = R.id.addButton;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.mediListView;
      ListView mediListView = ViewBindings.findChildViewById(rootView, id);
      if (mediListView == null) {
        break missingId;
      }

      return new ItemMedilistLayoutBinding((LinearLayout) rootView, addButton, mediListView);
    }
    // The id left over from the failed lookup is converted to its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
