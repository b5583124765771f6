/*
 * Binds the couple-sensor overview layout: a ConstraintLayout root holding a guideline, a skip
 * button and an included web view layout. bind looks up each child in a fixed order inside a
 * labeled block. The first one not found breaks out, and its id is turned into a resource name for
 * the thrown NullPointerException. The included layout is wrapped in its own WebviewBinding, so
 * callers reach its views through webViewLayout.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentCoupleSensorOverviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Button skipCoupleSensors;

  /**
   * Nested binding for the included layout rather than a plain view.
   */
  @NonNull
  public final WebviewBinding webViewLayout;

  private FragmentCoupleSensorOverviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline10, @NonNull Button skipCoupleSensors,
      @NonNull WebviewBinding webViewLayout) {
    this.rootView = rootView;
    this.guideline10 = guideline10;
    this.skipCoupleSensors = skipCoupleSensors;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoupleSensorOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoupleSensorOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_couple_sensor_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoupleSensorOverviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it still names the view that was
    // missing. For example, with guideline10 found and skip_couple_sensors not, the message names
    // skip_couple_sensors.
    missingId: {
      id = R.id.guideline10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.skip_couple_sensors;
      Button skipCoupleSensors = ViewBindings.findChildViewById(rootView, id);
      if (skipCoupleSensors == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      // Only reached once the include root was found, so WebviewBinding.bind always gets a
      // non-null view.
      WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

      return new FragmentCoupleSensorOverviewBinding((ConstraintLayout) rootView, guideline10,
          skipCoupleSensors, binding_webViewLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
