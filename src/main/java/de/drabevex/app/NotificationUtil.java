package de.drabevex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class NotificationUtil {

    /**
     * Calling again with an existing id does not change the channel's importance; only its name
     * and description are updated.
     */
    public static void createNotificationChannel(Context context, String channelId, int channelTitleRessourceId, int channelDescriptionRessourceId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(channelTitleRessourceId);
            String description = context.getString(channelDescriptionRessourceId);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // If there is no notification manager, the channel is not created and a warning is
            // logged.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                Log.w(NotificationUtil.class.getName(), "Cannot create notification channel since notification manager is null");
            } 
        }
    }

}
