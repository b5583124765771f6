/*
 * Binds the scan devices layout, a CoordinatorLayout root holding a RecyclerView, bleDevices. bind
 * finds the RecyclerView by id and fails with a NullPointerException naming it if it is absent.
 * The root is exposed twice, as rootView and as content.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentScanDevicesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView bleDevices;

  /**
   * Same object as rootView, not a separate child.
   */
  @NonNull
  public final CoordinatorLayout content;

  private FragmentScanDevicesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView bleDevices, @NonNull CoordinatorLayout content) {
    this.rootView = rootView;
    this.bleDevices = bleDevices;
    this.content = content;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The add below runs only when attachToParent is true
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_scan_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanDevicesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup that can fail, so any error message names ble_devices.
      id = R.id.ble_devices;
      RecyclerView bleDevices = ViewBindings.findChildViewById(rootView, id);
      if (bleDevices == null) {
        break missingId;
      }

      // Casts the root itself. No break can follow it, and a root of another type throws
      // ClassCastException here.
      CoordinatorLayout content = (CoordinatorLayout) rootView;

      return new FragmentScanDevicesBinding((CoordinatorLayout) rootView, bleDevices, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
