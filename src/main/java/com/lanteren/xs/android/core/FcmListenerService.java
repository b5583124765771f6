/*
 * Handles every push message the same way, whatever its payload. It raises lanterenXS's unread
 * count by one, posts a notification and sends a broadcast. The notification goes on the channel
 * that MessageActivityViewModel.resetMessages filters on when it cancels these notifications, and
 * tapping it opens MessageActivity.
 */
package com.lanteren.xs.android.core;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanteren.xs.android.core.activities.MessageActivity;
import com.lanteren.xs.android.core.application.lanterenXS;

/**
 * Takes the study server's push messages: one more unread message for the home screen's message
 * button, a notification on the message channel that opens MessageActivity, and a broadcast
 * within the app that reloads an open MessageActivity.
 */
public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        lanterenXS app = lanterenXS.getInstance();
        // MessageActivityViewModel.resetMessages sets this count back to 0, and HomeScreenActivity
        // reads it in onResume for its message button.
        app.setAmountOfUnreadMessages(app.getAmountOfUnreadMessages() + 1);
        app.getNotificationManager().notify(app.getNotificationId(),
                new NotificationCompat.Builder(this, getString(R.string.notification_channel_message))
                        .setContentTitle(getString(R.string.title_messaging))
                        .setContentText(getString(R.string.notification_channel_message_notifications_description))
                        .setContentIntent(app.getPendingIntentToActivity(this, MessageActivity.class))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build());
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent("com.lanteren.xs.android.core.FcmListenerService.MessageReceived")
                .setPackage(getPackageName()));
    }
}
