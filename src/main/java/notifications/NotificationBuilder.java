/*
 * Collects notification fields that build() copies into a platform Notification.Builder in one
 * pass, so every field must be set before build is called. The small icon comes from the icon
 * field of the Notification it carries. A style, when one is set, becomes a BigTextStyle.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/** Collects a notification's parts and builds it with Notification.Builder. */
public final class NotificationBuilder {
    public static final int MAX_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    // Carries the small icon.
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public int visibility;
    public PendingIntent contentIntent;
    public ExpandedTextStyle style;
    public boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public Notification build() {
        // From API 26 the builder takes the channel id; older builders take no channel, so
        // channelId is ignored there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setVisibility(visibility)
                .setContentIntent(contentIntent)
                .setAutoCancel(autoCancel);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.text));
        }
        return builder.build();
    }

    // Cuts text to MAX_LENGTH characters; null stays null.
    public static CharSequence limitLength(CharSequence text) {
        // Example: a 6000-character text is cut to its first 5120 characters, and a 100-character
        // text is returned unchanged.
        if (text != null && text.length() > MAX_LENGTH) return text.subSequence(0, MAX_LENGTH);
        return text;
    }
}
