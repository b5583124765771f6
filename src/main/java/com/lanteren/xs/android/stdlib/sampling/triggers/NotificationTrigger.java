/*
 * Fires once for each notification event whose package name matches a semicolon-separated prefix
 * filter. init parses the filter and prepares the intent for NotificationAccessService. When the
 * source turns true, the node subscribes to the default EventBus and starts that service. When it
 * turns false, it unsubscribes and stops the service.
 */
package com.lanteren.xs.android.stdlib.sampling.triggers;

import android.content.Intent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.Trigger;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationAccessService;
import com.lanteren.xs.android.stdlib.sampling.logconditions.notifications.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

@FlowNodeAnnotation(category = "Context", description = "Trigger when a notification arrives. Please note: Notifications arrive very often, keep in mind to not bother your participants to often. ", name = "Notification Trigger", visibility = Level.ALPHA, weight = "1060", androidPermissions = "com.lanteren.xs.android.permission.ACCESS_NOTIFICATIONS")
public class NotificationTrigger extends Trigger {

    private EventBus eventBus;

    private Intent intent;

    @FlowNodePropertyAnnotation(name = "Filter", visibility = Level.ALPHA, description = "Only react to the given packages (Separated with ';')", defaultValue = "com.whatsapp")
    public String filterPackagesString = "";

    private String[] filterPackages;

    private boolean isFilteredPackage(NotificationEvent event) {
        // This checks the raw string, not the trimmed one. A value of only spaces skips this
        // branch and is split into one empty entry, which matches every package.
        if (!filterPackagesString.equals("")) {
            for (String pkgName : filterPackages) {
                // Matching is by prefix on the lowercased name, so "com.example" also accepts
                // "com.example.beta". Entries are not trimmed one by one, so "a; b" keeps " b",
                // which cannot match a package name.
                if (event.getPackageName().toLowerCase(Locale.ENGLISH).startsWith(pkgName)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void init() {
        intent = new Intent(getContext(), NotificationAccessService.class);
        eventBus = EventBus.getDefault();
        // Entries are lowercased like the event package name they are matched against. A trailing
        // ';' yields an empty entry, and startsWith("") matches everything.
        filterPackages = filterPackagesString.trim().toLowerCase(Locale.ENGLISH).split(";");
    }

    @Subscribe
    public void onEvent(NotificationEvent event) {
        if (isFilteredPackage(event)) {
            trigger("Notification arrived: " + event.getPackageName());
        }
    }

    @Override
    public void onSourceStateChanged(FlowNode source, boolean isTriggered) {
        if (isTriggered) {
            // Registering before the service starts gives its events a subscriber as soon as it
            // posts them.
            eventBus.register(this);
            getContext().startService(intent);
        } else {
            eventBus.unregister(this);
            getContext().stopService(intent);
        }
    }
}
