/*
 * Keeps the condition true while the battery level from system broadcasts is at or under the
 * configured threshold, and false otherwise. init builds a filter for battery-change broadcasts
 * and a receiver that compares each reported level. activateCondition registers that receiver and
 * deactivateCondition removes it, so init must run before activation.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Condition;

@FlowNodeAnnotation(
        name = "Battery Low",
        description = "This condition is true if the battery level is below the configured level.",
        category = "Smartphone",
        weight = "20",
        androidPermissions = {"com.lanteren.xs.android.permission.BATTERY"},
        visibility = Level.ALPHA
)
/**
 * This class is a condition that is true if the devices battery level is below or equal to the level set
 *
 */
public class BatteryLowCondition extends Condition {

    /**
     * Define the level of battery that is below "low"
     */
    @FlowNodePropertyAnnotation(name = "Level",
            visibility = Level.ALPHA, validation = "required:true, digits:true", defaultValue = "20", description = "The low battery level.")
    public Integer lowLevel = 20;

    private IntentFilter theFilter;
    // Last level read from a battery broadcast; it is 0 until the first broadcast arrives.
    private Integer level = 0;
    private BroadcastReceiver yourReceiver;


    @Override
    public void activateCondition() {
        // Battery-change broadcasts are sticky, so registering usually delivers the current level
        // at once and sets the state without waiting for the next change.
        getContext().registerReceiver(yourReceiver,
                theFilter);
    }

    @Override
    public void deactivateCondition() {

        try {
            getContext().unregisterReceiver(yourReceiver);
        } catch (Exception e) {
            // receiver was not registered
        }

    }

    @Override
    public void init() {
        theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        yourReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the level extra yields 0, which counts as low for any
                // threshold of 0 or more.
                level = intent.getIntExtra("level", 0);
                // With the default threshold of 20, a reported 20 sets true and 21 sets false.
                if (level <= lowLevel) {
                    setState(true);
                } else {
                    setState(false);
                }
            }
        };

    }

}
