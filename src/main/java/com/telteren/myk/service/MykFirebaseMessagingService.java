/*
 * Receives Firebase Cloud Messaging pushes and shows the notification body as a system
 * notification when a message carries both a data payload and a notification part.
 */
package com.telteren.myk.service;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.telteren.myk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MykFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a data payload is ignored even if it has a notification part.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getNotification()!=null)
                showNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String msgBody){

        // Only the small icon and body text are set, so the notification has no title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"com.telteren" +
                ".firebase.notifications.channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(msgBody);

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        manager.notify(0,builder.build());
    }
}
