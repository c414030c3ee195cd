// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not usable
// here: the served versions are AndroidX-based and cannot sit beside the support library.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: its data payload and, when it has one, its notification part. The host makes
 * one to deliver a message to a FirebaseMessagingService.
 */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A null data map gives an empty payload; with no title and no body the message has no
     * notification part.
     */
    public RemoteMessage(Map<String, String> data, String notificationTitle, String notificationBody) {
        this.data = data != null
                ? Collections.unmodifiableMap(new HashMap<>(data))
                : Collections.<String, String>emptyMap();
        this.notification = notificationTitle != null || notificationBody != null
                ? new Notification(notificationTitle, notificationBody)
                : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
