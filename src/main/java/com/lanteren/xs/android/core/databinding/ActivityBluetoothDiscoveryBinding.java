/*
 * Binds the Bluetooth discovery screen to a holder with its LinearLayout root, an inner layout, a
 * device list, a progress bar and a status text. inflate creates the tree and delegates to bind,
 * which resolves all four children before building the holder. Callers get either a complete
 * holder or an exception.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityBluetoothDiscoveryBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout linearLayout1;

  public final ListView lvAvailableDevices;

  public final ProgressBar progressBar1;

  public final TextView tvBtDiscoveryState;

  private ActivityBluetoothDiscoveryBinding(LinearLayout rootView,
      LinearLayout linearLayout1, ListView lvAvailableDevices,
      ProgressBar progressBar1, TextView tvBtDiscoveryState) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.lvAvailableDevices = lvAvailableDevices;
    this.progressBar1 = progressBar1;
    this.tvBtDiscoveryState = tvBtDiscoveryState;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBluetoothDiscoveryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBluetoothDiscoveryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only borrows parent's layout params. The explicit
    // addView below then attaches the view, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_bluetooth_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBluetoothDiscoveryBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    // Children are checked in declaration order and the first absent one ends the search. If both
    // progressBar1 and tv_bt_discovery_state were missing, only progressBar1 would be named.
    missingId: {
      LinearLayout linearLayout1 = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayout1);
      if (linearLayout1 == null) {
        id = R.id.linearLayout1;
        break missingId;
      }

      ListView lvAvailableDevices = (ListView) ViewBindings.findChildViewById(rootView, R.id.lv_available_devices);
      if (lvAvailableDevices == null) {
        id = R.id.lv_available_devices;
        break missingId;
      }

      ProgressBar progressBar1 = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar1);
      if (progressBar1 == null) {
        id = R.id.progressBar1;
        break missingId;
      }

      TextView tvBtDiscoveryState = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_bt_discovery_state);
      if (tvBtDiscoveryState == null) {
        id = R.id.tv_bt_discovery_state;
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child was found.
      return new ActivityBluetoothDiscoveryBinding((LinearLayout) rootView, linearLayout1,
          lvAvailableDevices, progressBar1, tvBtDiscoveryState);
    }
    // The resource name, such as one ending in id/lv_available_devices, makes the
    // NullPointerException say which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
