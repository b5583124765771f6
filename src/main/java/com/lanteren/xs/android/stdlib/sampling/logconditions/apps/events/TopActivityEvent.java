/*
 * Carries the component name of an activity as an event object. `toString` calls `toString()` on
 * the component, so it throws `NullPointerException` if the event was built with null.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.apps.events;

import android.content.ComponentName;

public class TopActivityEvent {
    private ComponentName topActivity;

    public TopActivityEvent(ComponentName topActivity) {
        this.topActivity = topActivity;
    }

    public ComponentName getTopActivity() {
        return topActivity;
    }

    @Override
    public String toString() {
        return "TopActivityEvent{" +
                "topActivity=" + topActivity.toString() +
                '}';
    }
}
