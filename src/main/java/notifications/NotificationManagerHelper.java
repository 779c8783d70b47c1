/*
 * Gets the system notification service from a context and adds notification tasks to one static
 * queue that every instance shares. The queue is a non-blocking, thread-safe FIFO, so enqueue may
 * run on any thread and tasks come out in insertion order.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The system notification manager, plus the side channel's queue of notifications. */
public final class NotificationManagerHelper {
    // Notifications waiting for a side-channel listener to take them.
    public static final Queue<NotificationTask> sideChannel = new ConcurrentLinkedQueue<>();

    public final NotificationManager manager;

    public NotificationManagerHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void enqueue(NotificationTask task) {
        sideChannel.add(task);
    }
}
