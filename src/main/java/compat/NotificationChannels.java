/*
 * Describes the single high-importance notification channel. create builds it under CHANNEL_ID,
 * configure adds its description and vibration, and find asks the manager for it by the same id.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The app's one notification channel (API 26+). */
public final class NotificationChannels {
    /**
     * create and find share this id; changing it makes find miss a channel created under the old
     * one.
     */
    public static final String CHANNEL_ID = "kakdoma_updates";

    public static NotificationChannel create() {
        return new NotificationChannel(CHANNEL_ID, "Уведомления", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel channel) {
        channel.setDescription("Брони, сообщения и новости");
        channel.enableVibration(true);
    }

    // Null when the channel has not been created.
    public static NotificationChannel find(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }
}
