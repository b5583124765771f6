/*
 * Declares a configurable Decreased Rmssd sensor flow node built on the generic sensor trigger
 * base with DecreasedRmssdAlgorithm. It adds a broadcast hook that calls the algorithm's
 * randomTrigger. Public fields are annotated properties whose initializers repeat their annotation
 * defaults. init calls the base first and then registers a receiver for the rmssd.random action;
 * destroy tears down the base before unregistering that receiver.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.utils.BroadcastUtil;
import com.lanteren.xs.android.stdlib.sampling.triggers.sensor.AbstractSensorTriggerTrigger;
import com.lanteren.xs.triggeralgorithm.impl.algorithm.DecreasedRmssdAlgorithm;

@FlowNodeAnnotation(name = "Decreased Rmssd",
        category = "Sensors",
        weight = "2020",
        visibility = Level.DEVELOPER,
        description = "Triggers when stress periods causing a decrease of the rmssd.",
        androidPermissions = {"com.lanteren.xs.android.permission.LANTEREN_BLUETOOTH", "com.lanteren.xs.android.permission.LANTEREN_SENSOR"})

public class DecreasedRmssdAlgorithmTrigger extends AbstractSensorTriggerTrigger<DecreasedRmssdAlgorithm> {
    // Action string that both the intent filter and the receiver check below match on.
    private static final String RMSSD_BROADCAST = "rmssd.random";

    @FlowNodePropertyAnnotation(name = "Window length of Movement Acceleration [min]", description = "Window length of Movement Acceleration [min]", defaultValue = "5", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer movementAccelerationWindowLength = 5;
    // Only the exact strings LINEAR and INVERSE pass validation.
    @FlowNodePropertyAnnotation(name = "Regression method", description = "Regression method [LINEAR, INVERSE]", defaultValue = "LINEAR", validation = "required:true, oneOf: [\"LINEAR\", \"INVERSE\"]", visibility = Level.DEVELOPER)
    public String regressionMethodString = "LINEAR";
    @FlowNodePropertyAnnotation(name = "RMSSD Assessment Window [min]", description = "RMSSD Assessment Window [min]", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer prologuedRmssdWindow = 10;
    @FlowNodePropertyAnnotation(name = "No. of periods in Low RMSSD [min]", description = "No. of periods in Low RMSSD [min]", defaultValue = "8", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer prologuedRmssdThrshold = 8;
    // At 60 minutes by default, six times the 10-minute minimum after the last low value below.
    @FlowNodePropertyAnnotation(name = "Minimal distance between prompts [min]", description = "Minimal distance between prompts [min]", defaultValue = "60", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer minTimeBetweenTriggers = 60;
    @FlowNodePropertyAnnotation(name = "Minimum time from last Low RMSSD [min]", description = "Minimum time from last Low RMSSD [min]", defaultValue = "10", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer minTimeForIntersperesedTriggerAfterAdditionalRmssdDecrease = 10;
    // Empty by default and, unlike the other properties, has no validation, so a blank value is
    // allowed.
    @FlowNodePropertyAnnotation(name = "Mutable Value for External Triggering", description = "Mutable value name for external triggering.", defaultValue = "", visibility = Level.DEVELOPER)
    public String mutableValueForExternalTriggering = "";
    // Applies only in external triggering mode, per its description, and must be a whole number.
    @FlowNodePropertyAnnotation(name = "History Length", description = "History length in external triggering mode.", defaultValue = "20", validation = "required:true, digits:true", visibility = Level.DEVELOPER)
    public Integer historyLength = 20;


    // Assigned only in init, so destroy relies on init having run to have a receiver to
    // unregister.
    private BroadcastReceiver randomBroadcastReceiver;



    @Override
    public void destroy() {
        super.destroy();
        getContext().unregisterReceiver(randomBroadcastReceiver);
    }

    @Override
    public void init() {
        // The base initializes first; the receiver built next uses the inherited algorithm field
        // whenever a broadcast arrives.
        super.init();

        randomBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Comparing from the constant means an intent with no action is simply ignored.
                if (RMSSD_BROADCAST.equals(intent.getAction())) {
                    algorithm.randomTrigger();
                }
            }
        };
        BroadcastUtil.registerBroadcastReceiver(getContext(), randomBroadcastReceiver, new IntentFilter(RMSSD_BROADCAST), 2);
    }
}
