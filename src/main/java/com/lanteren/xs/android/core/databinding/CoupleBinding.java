/*
 * Wraps the couple layout, a FrameLayout root with no referenced children, so bind only rejects
 * null and casts; the inflate overloads feed the inflated root to bind.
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

public final class CoupleBinding implements ViewBinding {
@NonNull
private final FrameLayout rootView;

private CoupleBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
}

@Override
@NonNull
public FrameLayout getRoot() {
    return rootView;
}

@NonNull
public static CoupleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CoupleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                    boolean attachToParent) {
    // false makes inflate return the FrameLayout rather than parent; a true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.couple, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CoupleBinding bind(@NonNull View rootView) {
    // The annotation alone does not stop a null at run time.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new CoupleBinding((FrameLayout) rootView);
}
}
