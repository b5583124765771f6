/*
 * Binds the sensor_content layout, a ConstraintLayout root with a Guideline and two TextViews,
 * lanterenSensorName and lanterenBatteryLevel. inflate creates the layout and calls bind, which
 * finds the three children by id in a fixed order. bind constructs the binding only when none is
 * missing; otherwise a NullPointerException names the first absent id.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SensorContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Guideline is kept as a field like the labels, so the layout must declare one under
   * guideline5 or bind throws.
   */
  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView lanterenBatteryLevel;

  @NonNull
  public final TextView lanterenSensorName;

  private SensorContentBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline5,
      @NonNull TextView lanterenBatteryLevel, @NonNull TextView lanterenSensorName) {
    this.rootView = rootView;
    this.guideline5 = guideline5;
    this.lanterenBatteryLevel = lanterenBatteryLevel;
    this.lanterenSensorName = lanterenSensorName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent for layout params but not attached, so bind gets the
    // ConstraintLayout; a true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.sensor_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorContentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // Example: a layout without lanteren_battery_level leaves id at that value and skips the
    // sensor name lookup.
    missingId: {
      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.lanteren_battery_level;
      TextView lanterenBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (lanterenBatteryLevel == null) {
        break missingId;
      }

      id = R.id.lanteren_sensor_name;
      TextView lanterenSensorName = ViewBindings.findChildViewById(rootView, id);
      if (lanterenSensorName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SensorContentBinding((ConstraintLayout) rootView, guideline5, lanterenBatteryLevel,
          lanterenSensorName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
