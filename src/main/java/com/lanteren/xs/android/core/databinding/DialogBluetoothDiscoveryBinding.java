/*
 * Binds the dialog_bluetooth_discovery layout, a LinearLayout root with a ProgressBar and a
 * TextView. Unlike most bindings here, bind casts the root into linearLayout1 before any lookup,
 * then resolves progressBar1 and tv_bt_discovery_in_progress by id. A missing child ends binding
 * with a NullPointerException naming its id; otherwise the private constructor stores the root and
 * the children.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogBluetoothDiscoveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view again, so it is the same object as rootView.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final TextView tvBtDiscoveryInProgress;

  private DialogBluetoothDiscoveryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout1, @NonNull ProgressBar progressBar1,
      @NonNull TextView tvBtDiscoveryInProgress) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.progressBar1 = progressBar1;
    this.tvBtDiscoveryInProgress = tvBtDiscoveryInProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBluetoothDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBluetoothDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_bluetooth_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBluetoothDiscoveryBinding bind(@NonNull View rootView) {
    // Done before the labelled block, so a root of the wrong type throws ClassCastException before
    // any child is searched.
    LinearLayout linearLayout1 = (LinearLayout) rootView;

    int id;
    missingId: {
      // Assigning id ahead of each lookup lets the code after the block report the missing child;
      // progressBar1 is checked first, so it is the one reported when both are missing.
      id = R.id.progressBar1;
      ProgressBar progressBar1 = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.tv_bt_discovery_in_progress;
      TextView tvBtDiscoveryInProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBtDiscoveryInProgress == null) {
        break missingId;
      }

      return new DialogBluetoothDiscoveryBinding((LinearLayout) rootView, linearLayout1,
          progressBar1, tvBtDiscoveryInProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
