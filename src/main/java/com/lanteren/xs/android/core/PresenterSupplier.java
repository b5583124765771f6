/*
 * Factory contract through which a view gets its presenter of type T from a Context.
 */
package com.lanteren.xs.android.core;

import android.content.Context;

/**
 * Builds the presenter of a view from the application context.
 */
public interface PresenterSupplier<T> {
    T getPresenter(Context context);
}
