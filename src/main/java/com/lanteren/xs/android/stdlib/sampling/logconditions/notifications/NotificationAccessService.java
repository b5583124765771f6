/*
 * Listens for posted notifications and publishes an event on the default EventBus with the posting
 * package and the character length of the notification's main text. Removals are ignored.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.notifications;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.greenrobot.eventbus.EventBus;

public class NotificationAccessService extends NotificationListenerService {
    private EventBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationAccessService.class.getName());
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Null inputs are dropped silently rather than posting an event.
        if (sbn != null) {
            Notification notif = sbn.getNotification();
            if (notif != null) {
                // "android.text" is the standard extra key for a notification's body text. If it
                // is absent, the event carries length 0, while a missing notification posts
                // nothing.
                CharSequence contentText = (CharSequence) notif.extras.get("android.text");
                if (contentText != null) {
                    eventBus.post(new NotificationEvent(sbn.getPackageName(), contentText.length()));
                } else {
                    eventBus.post(new NotificationEvent(sbn.getPackageName(), 0));
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
