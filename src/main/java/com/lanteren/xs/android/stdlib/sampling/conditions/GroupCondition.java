/*
 * Declares a group property but reacts to nothing. Every lifecycle, broadcast and source-change
 * callback has an empty body, so this class never calls setState.
 */
package com.lanteren.xs.android.stdlib.sampling.conditions;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.listeners.BroadcastReceivedListener;
import com.lanteren.xs.android.core.sampling.Condition;
import com.lanteren.xs.android.core.sampling.FlowNode;

@FlowNodeAnnotation(
        name = "Group",
        description = "This condition is true if the subject is in the specified group.",
        category = "Deprecated",
        visibility = Level.DEVELOPER,
        weight = "1010"

)
public class GroupCondition extends Condition implements BroadcastReceivedListener {

    @FlowNodePropertyAnnotation(name = "Group",
    visibility = Level.DEVELOPER, description = "Group the subject must be in.")
    public String group = "";

    @Override
    public void activateCondition() {

    }

    @Override
    public void deactivateCondition() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onBroadcastReceived(Intent intent, boolean localBroadcast) {

    }

    /**
     * An empty override replaces whatever the base class does when a source changes state.
     */
    @Override
    public void onSourceStateChanged(FlowNode source, boolean state) {

    }
}
