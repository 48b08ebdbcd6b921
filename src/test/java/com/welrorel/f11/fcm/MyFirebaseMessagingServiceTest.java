/*
 * Passes FCM-style intents straight to handleIntent and checks what gets posted. A message with no
 * notification part posts nothing. Notification messages create the "D11 Predictions" channel and
 * reuse one notification id, so the later message replaces the earlier one. The notification
 * auto-cancels and opens MainActivity.
 */
package com.welrorel.f11.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.welrorel.f11.AppHarness;
import com.welrorel.f11.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyFirebaseMessagingServiceTest extends AppHarness {

    /** A message as FCM delivers it; without a title it has no notification part. */
    private static Intent message(String title) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (title != null) {
            // gcm.n.e set to "1" marks the message as having a notification part, and the title
            // and body extras fill it.
            intent.putExtra("gcm.n.e", "1");
            intent.putExtra("gcm.n.title", title);
            intent.putExtra("gcm.n.body", title + " text");
        }
        return intent;
    }

    @Test
    public void notificationMessagesPostOneNotificationThatOpensTheList() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        service.handleIntent(message(null));
        // A data-only message reaches the service but posts nothing.
        assertEquals(0, shadowOf(manager).size());

        service.handleIntent(message("First"));
        service.handleIntent(message("Second"));

        // Both messages post under id 1, so "Second" replaces "First" and only one notification
        // remains.
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(manager.getNotificationChannel("D11 Predictions"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Second", shadowOf(notification).getContentTitle());
        assertEquals("Second text", shadowOf(notification).getContentText());
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The PendingIntent's saved intent must target MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
