/*
 * Turns a Firebase Cloud Messaging message with a notification part into one system notification;
 * data-only messages are ignored. onMessageReceived first makes sure the channel exists, then
 * showNotification builds the notification on that channel.
 */
package com.welrorel.f11.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrorel.f11.MainActivity;
import com.welrorel.f11.R;

import androidx.core.content.ContextCompat;

/**
 * Shows each incoming FCM message with a notification part as a local notification that opens
 * MainActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Also used as the channel's visible name, so a new value creates a separate channel and the
     * old one stays in system settings.
     */
    private static final String CHANNEL_ID = "D11 Predictions";

    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it and
        // brings it to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        // On Android 8.0 and later the channel settings decide the sound, so this call matters
        // only on older versions.
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the one still showing instead of
        // adding another.
        if (notificationManager != null)
            notificationManager.notify(1, notificationBuilder.build());

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = CHANNEL_ID;
            String description = "This will help you to get notified when we post new predictions.";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists leaves its importance unchanged, so running
            // this on every message keeps the user's settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getNotification() != null) {
            createNotificationChannel();
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
}
