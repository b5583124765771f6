/*
 * Wraps the couple_fragment_container_view layout, whose FragmentContainerView root is exposed
 * both by getRoot and as coupleFragment. The inflate overloads inflate it and call bind, which
 * does no child lookup.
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

public final class CoupleFragmentContainerViewBinding implements ViewBinding {
@NonNull
private final FragmentContainerView rootView;

/**
 * Same object as rootView, since bind passes the root for both.
 */
@NonNull
public final FragmentContainerView coupleFragment;

private CoupleFragmentContainerViewBinding(@NonNull FragmentContainerView rootView,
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
public static CoupleFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static CoupleFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the container, not parent; when attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.couple_fragment_container_view, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static CoupleFragmentContainerViewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so null is rejected here with the parameter name.
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Throws ClassCastException for any other root type.
    FragmentContainerView coupleFragment = (FragmentContainerView) rootView;

    return new CoupleFragmentContainerViewBinding((FragmentContainerView) rootView, coupleFragment);
}
}
