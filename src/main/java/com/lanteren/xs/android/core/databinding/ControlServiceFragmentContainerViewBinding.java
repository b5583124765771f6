/*
 * Wraps the control_service_fragment_container_view layout, whose root is a FragmentContainerView.
 * That same root is exposed both through getRoot and as coupleFragment. The inflate overloads
 * inflate the layout and pass the root to bind, which needs no child lookups.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.lanteren.xs.android.core.R;

public final class ControlServiceFragmentContainerViewBinding implements ViewBinding {
@NonNull
private final FragmentContainerView rootView;

/**
 * Same object as rootView, since bind assigns the root to both.
 */
@NonNull
public final FragmentContainerView coupleFragment;

private ControlServiceFragmentContainerViewBinding(
        @NonNull FragmentContainerView rootView,
        @NonNull FragmentContainerView coupleFragment) {
    this.rootView = rootView;
    this.coupleFragment = coupleFragment;
}

@Override
@NonNull
public FragmentContainerView getRoot() {
    return rootView;
}

@NonNull
public static ControlServiceFragmentContainerViewBinding inflate(
        @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static ControlServiceFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater,
                                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the container itself, not parent; attaching
    // is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.control_service_fragment_container_view, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ControlServiceFragmentContainerViewBinding bind(@NonNull View rootView) {
    // Rejects null at run time, which the @NonNull annotation does not do.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is another view type.
    FragmentContainerView coupleFragment = (FragmentContainerView) rootView;

    return new ControlServiceFragmentContainerViewBinding((FragmentContainerView) rootView,
            coupleFragment);
}
}
