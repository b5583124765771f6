/*
 * Binds the views of the couple_sensor_fragment layout, whose root is a ScrollView, into typed
 * final fields. Both inflate overloads inflate the layout and hand the root to bind. bind looks up
 * six child views by id in a fixed order and builds the instance through the private constructor;
 * detailContent is not looked up but is the root itself. Any id that cannot be found stops binding
 * with a NullPointerException naming that id, so a returned binding has every field set.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.informedconsent.views.AlgorithmParameterView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoupleSensorFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout circularButtonPlaceholder;

  @NonNull
  public final View delayDivider;

  /**
   * Refers to the same ScrollView as rootView, since bind assigns the root to both instead of
   * searching for an id.
   */
  @NonNull
  public final ScrollView detailContent;

  @NonNull
  public final AlgorithmParameterView parameterPlaceholder;

  @NonNull
  public final LinearLayout selectSensorLayout;

  @NonNull
  public final TextView sensorName;

  @NonNull
  public final TextView sensorNameTitle;

  /**
   * Private so that instances come only from bind, which has already rejected every missing view.
   */
  private CoupleSensorFragmentBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout circularButtonPlaceholder, @NonNull View delayDivider,
      @NonNull ScrollView detailContent, @NonNull AlgorithmParameterView parameterPlaceholder,
      @NonNull LinearLayout selectSensorLayout, @NonNull TextView sensorName,
      @NonNull TextView sensorNameTitle) {
    this.rootView = rootView;
    this.circularButtonPlaceholder = circularButtonPlaceholder;
    this.delayDivider = delayDivider;
    this.detailContent = detailContent;
    this.parameterPlaceholder = parameterPlaceholder;
    this.selectSensorLayout = selectSensorLayout;
    this.sensorName = sensorName;
    this.sensorNameTitle = sensorNameTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoupleSensorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoupleSensorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // always done by hand below, so attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.couple_sensor_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoupleSensorFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so breaking out of this labelled block leaves id
    // holding the view that was not found. Lookups run in declaration order, so if
    // circular_button_placeholder and sensor_name are both missing, only
    // circular_button_placeholder is reported.
    missingId: {
      id = R.id.circular_button_placeholder;
      FrameLayout circularButtonPlaceholder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (circularButtonPlaceholder == null) {
        break missingId;
      }

      id = R.id.delayDivider;
      View delayDivider = ViewBindings.findChildViewById(rootView, id);
      if (delayDivider == null) {
        break missingId;
      }

      // No lookup here: the root is cast directly, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      ScrollView detailContent = (ScrollView) rootView;

      id = R.id.parameter_placeholder;
      AlgorithmParameterView parameterPlaceholder = (AlgorithmParameterView) ViewBindings.findChildViewById(rootView, id);
      if (parameterPlaceholder == null) {
        break missingId;
      }

      id = R.id.select_sensor_layout;
      LinearLayout selectSensorLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (selectSensorLayout == null) {
        break missingId;
      }

      id = R.id.sensor_name;
      TextView sensorName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensorName == null) {
        break missingId;
      }

      id = R.id.sensor_name_title;
      TextView sensorNameTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensorNameTitle == null) {
        break missingId;
      }

      return new CoupleSensorFragmentBinding((ScrollView) rootView, circularButtonPlaceholder,
          delayDivider, detailContent, parameterPlaceholder, selectSensorLayout, sensorName,
          sensorNameTitle);
    }
    // Reached only by a break; getResourceName turns the numeric id into a readable name of the
    // form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
