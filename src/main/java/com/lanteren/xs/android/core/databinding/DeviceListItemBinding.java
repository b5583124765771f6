/*
 * Binds the device_list_item layout, a LinearLayout root holding two TextViews, mac and name.
 * inflate produces the root and bind looks up mac, then name. bind returns a binding only when
 * both exist; otherwise it throws a NullPointerException carrying the missing view's resource
 * name.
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

public final class DeviceListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mac;

  @NonNull
  public final TextView name;

  private DeviceListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView mac,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.mac = mac;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attaching is requested it is done by addView, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.device_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it identifies the view that was not
    // found; mac is checked first, so it is the one reported when both are missing.
    missingId: {
      id = R.id.mac;
      TextView mac = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mac == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // This cast is the only place the root's type is checked; a root other than LinearLayout
      // throws ClassCastException.
      return new DeviceListItemBinding((LinearLayout) rootView, mac, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
