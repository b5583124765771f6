/*
 * Registers a home-screen button for this flow node while its source is active, and fires the
 * node's successors when a matching broadcast arrives. onSourceStateChanged adds a
 * SubjectTriggerButton to the shared SubjectTriggers singleton when the source turns true, built
 * from the label, weight, one-time flag and group id, and removes it when the source turns false.
 * Both calls use this node's getId() as the key. onBroadcastReceived then turns each broadcast
 * flagged as core into a trigger call that carries the label.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;

@FlowNodeAnnotation(
        name = "Button pressed",
        category = "Study",
        visibility = com.lanteren.xs.android.annotations.Level.BETA,
        description = "This event fires if the participant presses a presented button and triggers the successor nodes. A.k.a. Event-contingent.",
        weight = "1005",
        web = true,
        ios = true
)
public class SubjectEventTrigger extends Trigger implements BroadcastReceivedListener {

    /**
     * Which label is shown on the Home Screen
     */
    @FlowNodePropertyAnnotation(
            defaultValue = "Start form",
            name = "Button label",
            description = "Label of the button that is shown in the home screen",
            ios = true,
            validation = "required:true",
            web = true,
            visibility = com.lanteren.xs.android.annotations.Level.BETA
    )
    public String label = "Start form";

    /**
     * The weight is used to order the buttons on the home screen
     */
    @FlowNodePropertyAnnotation(
            defaultValue = "1",
            name = "Button order",
            description = "The order of the buttons on the home screen. The higher the order/weight, the deeper it sinks.",
            ios = true,
            validation = "required:true, digits:true",
            web = true,
            visibility = com.lanteren.xs.android.annotations.Level.BETA
    )
    public Integer weight = 1;


    /**
     * The isOneTimeButton field is used to determine whether the button
     * can only be clicked once.
     */
    @FlowNodePropertyAnnotation(
            defaultValue = "false",
            name = "One time button",
            description = "If you activate this the button is only once clickable.",
            ios = true,
            validation = "required:true, boolean:true",
            web = true,
            visibility = com.lanteren.xs.android.annotations.Level.BETA
    )
    public Boolean isOneTimeButton = false;

    /**
     * Group buttons in a group by setting a group id. Default group is empty
     */
    @FlowNodePropertyAnnotation(
            defaultValue = "",
            name = "Button Group",
            description = "Button will be added to the defined button group and can be minimized.",
            ios = true,
            web = true,
            validation = "required:false",
            visibility = Level.DEVELOPER
    )
    public String groupId = "";

    /**
     * Nothing is prepared here because the button is only created when the source becomes active.
     */
    @Override
    public void init() {
        // intentionally left empty
    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean core) {
        // Broadcasts whose core flag is false are ignored and fire nothing.
        if (core) {
            // The reason text embeds the configured label, so the default label gives "Button
            // Pressed: Start form".
            trigger("Button Pressed: " + label);
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {
        if (state) {
            // The button takes the field values as they are at activation time, so later changes
            // to the fields do not reach a button that is already shown.
            SubjectTriggers.getInstance().put(getId(), new SubjectTriggerButton(label, weight, getId(), isOneTimeButton, groupId));
        } else {
            //Remove button
            SubjectTriggers.getInstance().remove(getId());
        }
    }
}
