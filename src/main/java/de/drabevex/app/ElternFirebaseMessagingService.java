/*
 * Turns incoming push messages that carry a notification payload into system notifications on one
 * general channel. If the data map holds a url, tapping the notification opens MainActivity with
 * it. createChannels registers that channel, which on API 26 and higher must exist before
 * notifications posted to it are shown.
 */
package de.drabevex.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ElternFirebaseMessagingService extends FirebaseMessagingService {

    private static final String GENERAL_NOTIFICATION_CHANNEL_ID = "general-notification-channel";

    public static final String FIREBASE_KEY_URL = "url";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A message with only a data payload has no title or body to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GENERAL_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setSmallIcon(R.mipmap.ic_launcher);

        // The url is read from the data payload under the key url; a missing or empty value leaves
        // the notification without a tap action.
        String url = remoteMessage.getData().get(FIREBASE_KEY_URL);
        if (url != null && !url.isEmpty()) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes intents that match apart from their
            // extras share one PendingIntent, whose extras are then replaced with the newest url.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, MainActivity.newIntent(this, url), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentPendingIntent);
        }

        Notification notification = builder.build();
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The message's hash code serves as the notification id, so messages with different hash
        // codes show side by side, while an equal id replaces the earlier notification.
        notificationManager.notify(remoteMessage.hashCode(), notification);
    }

    /**
     * Called from the TrackingHandler constructor; creating a channel whose id is already
     * registered does not create a second one.
     */
    public static void createChannels(Context context) {
        // Create channels for notification
        NotificationUtil.createNotificationChannel(context, GENERAL_NOTIFICATION_CHANNEL_ID,
                R.string.notification_channel_general_title, R.string.notification_channel_general_description);
    }
}
