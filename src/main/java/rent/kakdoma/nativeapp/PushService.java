/*
 * Firebase messaging service that keeps the push token and turns incoming messages into system
 * notifications. onNewToken saves the new token in PushStore and, while push is enabled, asks
 * TokenSyncJob to upload it. onMessageReceived stops early unless push is enabled and the system
 * allows notifications. Otherwise it makes sure the channel exists and reads the title and body
 * from the notification payload or the data map. It then builds a notification that opens
 * MainActivity with the message's url, and either posts it or hands it to the side channel. The
 * two static helpers hold the permission and channel logic.
 */
package rent.kakdoma.nativeapp;

import compat.NotificationChannels;

import shared.NotificationPayload;
import shared.PushMessage;

import parsing.NotificationParser;

import util.UrlHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.shell.PushStore;

import notifications.ExpandedTextStyle;
import notifications.NotificationBuilder;
import notifications.NotificationManagerHelper;
import notifications.NotificationTask;

import permissions.ExecutorProvider;

public final class PushService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(String token) {
        PushStore pushStore = new PushStore(this);
        // The token is stored before scheduling because scheduleSync reads it back from PushStore
        // and returns without scheduling when it is empty.
        pushStore.setToken(token);
        if (pushStore.isPushEnabled()) {
            TokenSyncJob.scheduleSync(this);
        }
    }

    @Override
    public final void onMessageReceived(PushMessage message) {
        PushStore pushStore = new PushStore(this);
        // Both push and system permission must allow it; otherwise the message is dropped without
        // any notification.
        if (!pushStore.isPushEnabled() || !areNotificationsAllowed(this)) return;

        // This runs on every message; below API 26 it returns at once.
        createNotificationChannel(this);

        // The notification part is parsed from the raw bundle on first access.
        if (message.notification == null) {
            Bundle bundle = message.bundle;
            if (NotificationParser.hasNotification(bundle)) {
                message.notification = new NotificationPayload(new NotificationParser(bundle));
            }
        }
        NotificationPayload payload = message.notification;
        String title;
        String body;
        // A data-only message carries its text in the data map, and either key may be missing; a
        // null value falls back to the defaults applied below.
        if (payload == null) {
            title = message.getData().get("title");
            body = message.getData().get("body");
        } else {
            title = payload.title;
            body = payload.body;
        }

        String url = UrlHelper.normalize(message.getData().get("url"));
        BaseBundle bundle = message.bundle;
        String messageId = bundle.getString("google.message_id");
        if (messageId == null) messageId = bundle.getString("message_id");
        // A redelivered message with the same id hashes to the same int, so it replaces its
        // earlier notification. Without an id, the current time is cut to an int, so successive
        // messages usually get distinct ids.
        int notificationId = messageId == null ? (int) System.currentTimeMillis() : messageId.hashCode();

        Intent intent = new Intent(this, MainActivity.class)
            .putExtra("url", url)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id is the request code, so each notification keeps its own
        // PendingIntent. With FLAG_UPDATE_CURRENT, a repeat of the same id refreshes the url
        // extra. API 31 and later requires the immutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationBuilder builder = new NotificationBuilder(this, "kakdoma_updates");
        builder.notification.icon = R.drawable.ic_notification;
        builder.color = 0xFF6D4D37;
        builder.contentTitle = NotificationBuilder.limitLength(title == null ? "Тихая гавань" : title);
        builder.contentText = NotificationBuilder.limitLength(body == null ? "Новое уведомление" : body);
        ExpandedTextStyle style = new ExpandedTextStyle();
        style.text = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.setAutoCancel(true);
        // With private visibility, the secure lock screen shows the notification without its
        // content.
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        builder.contentIntent = pendingIntent;

        try {
            NotificationManagerHelper notificationManager = new NotificationManagerHelper(this);
            Notification notification = builder.build();
            BaseBundle extras = notification.extras;
            NotificationManager manager = notificationManager.manager;
            // Notifications marked for the side channel are handed over to it instead of being posted.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                notificationManager.enqueue(new NotificationTask(getPackageName(), notificationId, notification));
                manager.cancel(null, notificationId);
                return;
            }
            manager.notify(null, notificationId, notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Returns false as soon as any layer blocks: the runtime permission on API 33+, the app-wide
     * switch, or the channel set to IMPORTANCE_NONE on API 26+. A channel that is not found counts
     * as allowed.
     */
    public static boolean areNotificationsAllowed(ContextWrapper context) {
        if (Build.VERSION.SDK_INT >= 33 && ExecutorProvider.checkPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        NotificationManagerHelper notificationManager = new NotificationManagerHelper(context);
        if (!notificationManager.manager.areNotificationsEnabled()) return false;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = NotificationChannels.find(context.getSystemService(NotificationManager.class));
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
        }
        return true;
    }

    public static void createNotificationChannel(ContextWrapper context) {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationChannel channel = NotificationChannels.create();
        NotificationChannels.configure(channel);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
