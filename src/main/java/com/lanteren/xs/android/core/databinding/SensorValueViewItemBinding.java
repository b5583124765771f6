/*
 * Binds the sensor_value_view_item layout, a ConstraintLayout root with a title TextView and a
 * value TextView. inflate creates the layout and passes it to bind, which finds both labels by id.
 * If a label is missing, bind throws a NullPointerException naming the first one missing.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SensorValueViewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sensorValueTitle;

  @NonNull
  public final TextView sensorValueValue;

  private SensorValueViewItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView sensorValueTitle, @NonNull TextView sensorValueValue) {
    this.rootView = rootView;
    this.sensorValueTitle = sensorValueTitle;
    this.sensorValueValue = sensorValueValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorValueViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorValueViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the returned view the item's own root; attaching, when
    // requested, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.sensor_value_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorValueViewItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id set.
    int id;
    // sensor_value_title is checked first, so when both labels are absent the message names it.
    missingId: {
      id = R.id.sensor_value_title;
      TextView sensorValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorValueTitle == null) {
        break missingId;
      }

      id = R.id.sensor_value_value;
      TextView sensorValueValue = ViewBindings.findChildViewById(rootView, id);
      if (sensorValueValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a ConstraintLayout.
      return new SensorValueViewItemBinding((ConstraintLayout) rootView, sensorValueTitle,
          sensorValueValue);
    }
    // Converts the id left by the failed lookup into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
