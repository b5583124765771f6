/*
 * Listens to a fragment manager's back stack and, on every change, hands that manager, a bundle
 * and a callback to NavigationExtKt.dispatchNavigationResult. All three values are fixed at
 * construction and passed unchanged on each call. Only onBackStackChanged does work; the started,
 * progressed, committed and cancelled hooks just run the interface defaults.
 */
package com.lanteren.xs.android.core.utils;

import android.os.Bundle;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


public final class NavigationBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final FragmentManager fragmentManager;
    public final Bundle bundle;
    /**
     * Passed on to dispatchNavigationResult together with the bundle; this class never calls it
     * itself.
     */
    public final FragmentManager.OnBackStackChangedListener callback;

    public NavigationBackStackListener(FragmentManager fragmentManager, Bundle bundle, FragmentManager.OnBackStackChangedListener callback) {
        this.fragmentManager = fragmentManager;
        this.bundle = bundle;
        this.callback = callback;
    }

    /**
     * The four predictive-back hooks are overridden only to call the defaults, leaving their
     * behavior unchanged.
     */
    @Override
    public void onBackStackChangeCancelled() {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeCancelled();
    }

    @Override
    public void onBackStackChangeCommitted(Fragment fragment, boolean pop) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeCommitted(fragment, pop);
    }

    @Override
    public void onBackStackChangeProgressed(BackEventCompat backEvent) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeProgressed(backEvent);
    }

    @Override
    public void onBackStackChangeStarted(Fragment fragment, boolean pop) {
        FragmentManager.OnBackStackChangedListener.super.onBackStackChangeStarted(fragment, pop);
    }

    @Override
    public final void onBackStackChanged() {
        // Called after each back stack change, for pushes as well as pops, so the same stored
        // values may be dispatched more than once.
        NavigationExtKt.dispatchNavigationResult(this.fragmentManager, this.bundle, this.callback);
    }
}
