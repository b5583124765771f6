/*
 * Logs incoming notifications as events. `init` builds the service intent, takes the default
 * EventBus, opens the "NotificationLog" event log and splits the package filter, so it must run
 * before `onSourceStateChanged`. When the source turns on, the node subscribes itself and starts
 * `NotificationAccessService`; when it turns off, both are undone. Each `NotificationEvent`
 * delivered to `onEvent` passes through the package filter, and accepted ones are appended with
 * their package name and content length.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.sensors.logging.UnisensEventEntry;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

@FlowNodeAnnotation(androidPermissions = "com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS", category = "Logging", description = "This Logs all incoming notifications in an eventbased manner.", name = "Log Notifications", visibility = Level.ALPHA, weight = "1100")
public class LogNotifications extends LogCondition {

    @FlowNodePropertyAnnotation(name = "Filter", description = "Only react to the given packages (Separated with ';')", visibility = Level.ALPHA, defaultValue = "")
    public String filterPackagesString = "";

    private Intent intent;
    private EventBus eventBus;
    private UnisensEventEntry notificationLog;
    private String[] filterPackages;

    /**
     * Returns true for every event when the raw filter string is empty; otherwise true only if the
     * package name starts with one of the split entries. An empty entry, as from "a;;b", matches
     * every package, since any string starts with "".
     */
    private boolean isFilteredPackage(NotificationEvent event) {
        if (!this.filterPackagesString.equals("")) {
            for (String packageName : this.filterPackages) {
                // Prefix match, so an entry like "com.example" also accepts its subpackages.
                // Both sides lowercased, as the entries are in init.
                if (event.getPackageName().toLowerCase(Locale.ENGLISH).startsWith(packageName)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void init() {

        intent = new Intent(getContext(), NotificationAccessService.class);

        this.eventBus = EventBus.getDefault();
        this.notificationLog = UnisensLogger.getEventLog("NotificationLog", 1D);
        // For example, " Com.A;com.b " becomes ["com.a", "com.b"]. Only the whole string is
        // trimmed, so spaces around a ';' stay inside the entries.
        this.filterPackages = this.filterPackagesString.trim().toLowerCase(Locale.ENGLISH).split(";");
    }

    @Subscribe
    public void onEvent(NotificationEvent event) {
        if (isFilteredPackage(event)) {
            // Produces text such as "Pkg=com.a|contentLenght=42" under the event type
            // "Notification".
            String notificationEvent = "Pkg=" + event.getPackageName() + "|contentLenght=" + event.getContentLength();
            UnisensLogger.appendEvent(this.notificationLog, "Notification", notificationEvent);
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode sourceNode, boolean newState) {
        // EventBus throws if the same subscriber registers twice, so this relies on on and off
        // states alternating.
        if (newState) {
            this.eventBus.register(this);
            getContext().startService(intent);
        } else {
            this.eventBus.unregister(this);
            getContext().stopService(intent);
        }
    }

}
