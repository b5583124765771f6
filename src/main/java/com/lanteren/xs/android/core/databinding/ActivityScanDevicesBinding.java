/*
 * Wraps the scan devices layout's root view in a holder that exposes no child views, so bind only
 * needs the root to be non-null.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityScanDevicesBinding implements ViewBinding {
  private final View rootView;

  private ActivityScanDevicesBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ActivityScanDevicesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityScanDevicesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityScanDevicesBinding bind(View rootView) {
    // With no required children there is no lookup block. A null root is the one failure, reported
    // as a NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityScanDevicesBinding(rootView);
  }
}
