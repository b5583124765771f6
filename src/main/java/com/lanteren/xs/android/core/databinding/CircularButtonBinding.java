/*
 * Wraps the circular_button layout, whose root is itself the CircularProgressButton, so no child
 * lookup is needed; the inflate overloads inflate the layout and pass the root to bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dd.CircularProgressButton;
import com.lanteren.xs.android.core.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class CircularButtonBinding implements ViewBinding {
@NonNull
private final CircularProgressButton rootView;

/**
 * Refers to the same object as rootView, because bind assigns the root to both.
 */
@NonNull
public final CircularProgressButton checkSensor;

private CircularButtonBinding(@NonNull CircularProgressButton rootView,
                              @NonNull CircularProgressButton checkSensor) {
    this.rootView = rootView;
    this.checkSensor = checkSensor;
}

@Override
@NonNull
public CircularProgressButton getRoot() {
    return rootView;
}

@NonNull
public static CircularButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CircularButtonBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps LayoutInflater returning the inflated button instead of parent; attaching is
    // done below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.circular_button, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CircularButtonBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so a null root fails here with a named message
    // instead of at the cast.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    CircularProgressButton checkSensor = (CircularProgressButton) rootView;

    return new CircularButtonBinding((CircularProgressButton) rootView, checkSensor);
}
}
