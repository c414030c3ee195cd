// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not usable
// here: the served versions are AndroidX-based and cannot sit beside the support library.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service: a message delivered to it arrives in onMessageReceived.
 * It cannot be bound.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
