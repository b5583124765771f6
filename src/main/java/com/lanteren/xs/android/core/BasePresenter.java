/*
 * Lifecycle contract for a presenter: its view calls start once ready and stop on leaving.
 */
package com.lanteren.xs.android.core;

/**
 * The presenter of a view in the app's model-view-presenter screens: started when its view is
 * ready, stopped when it goes.
 */
public interface BasePresenter {
    void start();

    void stop();
}
