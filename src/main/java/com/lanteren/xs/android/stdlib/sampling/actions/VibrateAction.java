/*
 * Vibrates the device for a configured number of milliseconds each time its source turns active,
 * then triggers the following nodes; init fetches the vibrator service that onSourceStateChanged
 * uses.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import android.content.Context;
import android.os.Vibrator;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;

/**
 * This action lets the device vibrate.
 */

@FlowNodeAnnotation(
        name = "Vibrate",
        category = "Smartphone",
        description = "This action let the device vibrate.",
        weight = "2020",
        visibility = Level.DEVELOPER,
        androidPermissions = android.Manifest.permission.VIBRATE
)
public class VibrateAction extends Action {

    /**
     * vibrator
     */
  	private Vibrator vibrator = null;

    /**
     * duration
     */
    @FlowNodePropertyAnnotation(
            name = "Duration",
            defaultValue = "500",
            description = "Duration of the vibration in milliseconds",
            validation = "required:true, digits:true",
            visibility = Level.DEVELOPER
    )
    public Long duration = 500l;

    @Override
    public void init() {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        // Inactive source states neither vibrate nor trigger.
        if (!state) {
            return;
        }

        // Uses the vibrator fetched in init, so init must run first; a duration of 500 gives half
        // a second.
        vibrator.vibrate(duration);
        // Successors are triggered right after the vibration starts, without waiting for it to
        // end.
        trigger();
    }
}
