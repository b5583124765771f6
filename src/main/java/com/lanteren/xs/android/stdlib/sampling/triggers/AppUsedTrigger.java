/*
 * Fires a flow trigger when a configured app or activity comes to or leaves the foreground, judged
 * from TopActivityEvents received on the default EventBus. init must run first to set the bus and
 * parse the target. Enabling the source registers for events and disabling unregisters. The open
 * state and the previous top component persist across calls so that transitions can be detected.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.Manifest;
import android.content.ComponentName;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.apps.events.TopActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@FlowNodeAnnotation(name = "App Used", category = "Context", description = "This trigger fires if the specified app or activity is opened/closed. " +
        "This functionality may not work on Android 5.0 or higher.", androidPermissions = Manifest.permission.GET_TASKS, visibility = Level.ALPHA, weight = "1040")
public class AppUsedTrigger extends Trigger {

    @FlowNodePropertyAnnotation(name = "Type", description = "Defines if triggers on open or close of the application (AppOpened, AppClosed).", defaultValue = "AppClosed", validation = "required:true, oneOf: [\"AppOpened\", \"AppClosed\"]", visibility = Level.ALPHA)
    public String type = "AppClosed";
    @FlowNodePropertyAnnotation(name = "Package or activity identifier", description = "The identifier of an app (e.g. com.android.settings) or of an activity (e.g. com.android.settings/.Settings) to trigger on.", defaultValue = "com.android.settings/.Settings", helpUrl = "http://developer.android.com/reference/android/content/ComponentName.html", validation = "required:true", visibility = Level.ALPHA)
    public String componentName = "com.android.settings/.Settings";

    private EventBus mEventBus;
    private ComponentName lastComponent;
    private boolean wasOpen = false;
    private ComponentName compareComponent;

    /**
     * Matches either the exact component parsed in init or any top component whose short string
     * starts with the configured text. For a plain package such as com.android.settings,
     * unflattenFromString yields null, so only the prefix test can match.
     */
    private boolean isSearchedActivity(ComponentName topComponent) {
        return topComponent.equals(compareComponent) || topComponent.flattenToShortString().startsWith(componentName);
    }

    /**
     * Prevents opening the app from lanterenXS itself counting as an app opening.
     */
    private boolean isLanterenXS(ComponentName topComponent) {
        // we do not want to track our own activities
        return topComponent.flattenToShortString().startsWith("com.lanteren.xs.android.core");
    }

    private void startAppTracking() {
        // EventBus rejects registering the same subscriber twice, so enable and disable calls are
        // expected to alternate.
        mEventBus.register(this);
    }

    private void stopAppTracking() {
        mEventBus.unregister(this);
    }

    @Override
    public void init() {
        mEventBus = EventBus.getDefault();
        compareComponent = ComponentName.unflattenFromString(componentName);
    }

    @Subscribe
    public void onEvent(TopActivityEvent event) {
        // This local shadows the configured componentName field, which isSearchedActivity still
        // reads.
        ComponentName componentName = event.getTopActivity();
        boolean isIt = isSearchedActivity(componentName);
        if ("AppClosed".equals(type)) {
            if (wasOpen && !isIt) {
                //if we have been open and now its not open anymore
                wasOpen = false;
                // lastComponent is non-null here and is the last matching component. wasOpen is
                // only true after a matching event, and any later non-matching event clears it.
                trigger("App Closed: " + lastComponent.flattenToShortString());
            }
            if (isIt) {
                //if true set wasOpen
                wasOpen = true;
            }
        } else if ("AppOpened".equals(type) && isIt && !(lastComponent != null && isLanterenXS(lastComponent))) {
            //only trigger when lastComponent is not lanterenXS
            trigger("App Opened: " + componentName.flattenToShortString());
        }
        lastComponent = componentName;
    }

    @Override
    public void onSourceStateChanged(FlowNode flowNode, boolean enabled) {
        if (enabled) {
            startAppTracking();
        } else {
            stopAppTracking();
        }
    }
}
