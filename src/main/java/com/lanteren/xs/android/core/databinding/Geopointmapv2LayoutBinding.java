/*
 * Binds the geopoint map layout: a RelativeLayout root with three buttons, a LinearLayout, a
 * status TextView and a FragmentContainerView, map. bind resolves the children in a fixed order
 * inside a labeled block and breaks on the first one not found, putting its resource name into a
 * NullPointerException. The root itself is exposed a second time as mainlayout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class Geopointmapv2LayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelLocation;

  @NonNull
  public final Button locationAccept;

  @NonNull
  public final LinearLayout locationButtons;

  @NonNull
  public final Button locationShow;

  @NonNull
  public final TextView locationStatus;

  /**
   * Same object as rootView; no lookup is made for it.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final FragmentContainerView map;

  /**
   * Argument order must match bind's call exactly, since the three Button parameters share a type
   * and a swap between them would still compile.
   */
  private Geopointmapv2LayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelLocation, @NonNull Button locationAccept,
      @NonNull LinearLayout locationButtons, @NonNull Button locationShow,
      @NonNull TextView locationStatus, @NonNull RelativeLayout mainlayout,
      @NonNull FragmentContainerView map) {
    this.rootView = rootView;
    this.cancelLocation = cancelLocation;
    this.locationAccept = locationAccept;
    this.locationButtons = locationButtons;
    this.locationShow = locationShow;
    this.locationStatus = locationStatus;
    this.mainlayout = mainlayout;
    this.map = map;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Geopointmapv2LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Geopointmapv2LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The add below runs when attachToParent is true and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.geopointmapv2_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Geopointmapv2LayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent only the first is reported,
      // here cancel_location if it is among them.
      id = R.id.cancel_location;
      Button cancelLocation = ViewBindings.findChildViewById(rootView, id);
      if (cancelLocation == null) {
        break missingId;
      }

      id = R.id.location_accept;
      Button locationAccept = ViewBindings.findChildViewById(rootView, id);
      if (locationAccept == null) {
        break missingId;
      }

      id = R.id.location_buttons;
      LinearLayout locationButtons = ViewBindings.findChildViewById(rootView, id);
      if (locationButtons == null) {
        break missingId;
      }

      id = R.id.location_show;
      Button locationShow = ViewBindings.findChildViewById(rootView, id);
      if (locationShow == null) {
        break missingId;
      }

      id = R.id.location_status;
      TextView locationStatus = ViewBindings.findChildViewById(rootView, id);
      if (locationStatus == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so it cannot break the block. id still holds
      // location_status at this point but is reset before the next lookup.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      // map is looked up after mainlayout, so a missing map is still reported with its own id.
      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      return new Geopointmapv2LayoutBinding((RelativeLayout) rootView, cancelLocation,
          locationAccept, locationButtons, locationShow, locationStatus, mainlayout, map);
    }
    // getResourceName resolves the numeric id left by the failed lookup into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
