/*
 * Receives Firebase Cloud Messaging messages and turns the ones that qualify into a local
 * notification: onMessageReceived filters each message and passes its notification body to
 * showNotification.
 */
package com.telteren.myk.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telteren.myk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages that carry both a data payload and a notification payload are shown.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Uses a fixed channel id and notification id 0, so each new message replaces the previous
     * notification, and it shows body text only.
     */
    private void showNotification(String messageBody) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.telteren.firebase.notifications.channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(messageBody);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }
}
