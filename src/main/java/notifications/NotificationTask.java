/*
 * Holds, in final fields, a notification together with the package name and id it goes with; this
 * is the unit NotificationManagerHelper.enqueue queues.
 */
package notifications;

import android.app.Notification;

/** A notification handed to the side channel. */
public final class NotificationTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotificationTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
