/*
 * Holds typed references to the views of the card_coupled_sensor_status layout: a CardView root
 * with two text views, two guidelines and an icon. Callers either inflate the layout through one
 * of the inflate overloads, which end in bind, or call bind on a root that is already inflated.
 * bind looks up each required child in a fixed order and builds the object only when all five are
 * found. Otherwise it throws, naming the first id it could not find.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class CardCoupledSensorStatusBinding implements ViewBinding {
/**
 * Kept private and exposed only through getRoot, which returns the CardView type rather than a
 * plain View.
 */
@NonNull
private final CardView rootView;

@NonNull
public final TextView batteryLevel;

@NonNull
public final Guideline guideline;

@NonNull
public final Guideline guideline2;

@NonNull
public final TextView lanterenSensorName;

@NonNull
public final ImageView sensorConnectedIcon;

private CardCoupledSensorStatusBinding(@NonNull CardView rootView,
                                       @NonNull TextView batteryLevel, @NonNull Guideline guideline,
                                       @NonNull Guideline guideline2, @NonNull TextView lanterenSensorName,
                                       @NonNull ImageView sensorConnectedIcon) {
    this.rootView = rootView;
    this.batteryLevel = batteryLevel;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.lanterenSensorName = lanterenSensorName;
    this.sensorConnectedIcon = sensorConnectedIcon;
}

@Override
@NonNull
public CardView getRoot() {
    return rootView;
}

/**
 * Inflates without a parent, so the root gets no layout params from a container and stays
 * detached.
 */
@NonNull
public static CardCoupledSensorStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CardCoupledSensorStatusBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because with true LayoutInflater returns the
    // parent rather than the inflated root, and bind needs the root; parent still supplies layout
    // params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.card_coupled_sensor_status, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CardCoupledSensorStatusBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // every required child was found.
    missingId: {
        id = R.id.battery_level;
        TextView batteryLevel = ViewBindings.findChildViewById(rootView, id);
        if (batteryLevel == null) {
            break missingId;
        }

        id = R.id.guideline;
        Guideline guideline = ViewBindings.findChildViewById(rootView, id);
        if (guideline == null) {
            break missingId;
        }

        id = R.id.guideline2;
        Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
        if (guideline2 == null) {
            break missingId;
        }

        id = R.id.lanteren_sensor_name;
        TextView lanterenSensorName = ViewBindings.findChildViewById(rootView, id);
        if (lanterenSensorName == null) {
            break missingId;
        }

        id = R.id.sensor_connected_icon;
        ImageView sensorConnectedIcon = ViewBindings.findChildViewById(rootView, id);
        if (sensorConnectedIcon == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the root passed to bind is not a CardView.
        return new CardCoupledSensorStatusBinding((CardView) rootView, batteryLevel, guideline,
                guideline2, lanterenSensorName, sensorConnectedIcon);
    }
    // For example, if battery_level is found but guideline is not, id is R.id.guideline here and
    // the message ends with that resource's full name; getResourceName itself throws
    // Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
