/*
 * Gives every test screen the same start: each subclass's onCreate must call this one, which keeps
 * the display on, and the subclass builds its own layout afterwards.
 */
package com.lanteren.xs.android.cognition;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The base of the cognitive tests an item starts: the screen stays on while the test runs, the
 * result is returned as JSON in the extra "value" and leaving by back cancels the test.
 */
public abstract class CognitiveActivity extends Activity {
    /**
     * Set per instance from the runtime class, so each subclass gets its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
