/*
 * Wraps the control_service layout, a FrameLayout root with no child views referenced, so bind
 * only checks for null and casts the root; the inflate overloads route through bind.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanteren.xs.android.core.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ControlServiceBinding implements ViewBinding {
@NonNull
private final FrameLayout rootView;

private ControlServiceBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
}

@Override
@NonNull
public FrameLayout getRoot() {
    return rootView;
}

@NonNull
public static ControlServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static ControlServiceBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the FrameLayout, not parent; attaching follows
    // by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.control_service, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ControlServiceBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so a null root is rejected here.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new ControlServiceBinding((FrameLayout) rootView);
}
}
