/*
 * Finds the service that the app declares for the messaging event action, creates it with
 * Robolectric and passes it three messages directly through onMessageReceived. The two messages
 * with only one part must post nothing. The message with both parts posts one notification on the
 * app's Firebase channel, with the message body as its text.
 */
package com.telteren.myk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message reaches the messaging service the app declares for Firebase's messaging
 * event; it shows a notification only when the message has both a notification and a data part.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushWithNotificationAndDataShowsItsBodyAndOtherPushesShowNothing() throws Exception {
        // The query is limited to this package so that only the app's own declaration counts, and
        // exactly one must exist.
        List<ResolveInfo> declared = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, declared.size());
        // The class comes from the declaration, so the test follows whichever service class is
        // declared.
        Class<? extends Service> declaredClass = Class.forName(declared.get(0).serviceInfo.name)
                .asSubclass(Service.class);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(declaredClass)
                .create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage(null, "Myk", "notification only"));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), null, null));
        // Neither one-part message posted a notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v"), "Myk", "New firmware"));
        // The message with both parts posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("com.telteren.firebase.notifications.channel", shown.getChannelId());
        assertEquals("New firmware", shadowOf(shown).getContentText());
    }
}
