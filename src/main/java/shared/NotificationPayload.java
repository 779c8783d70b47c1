/*
 * Copies title and body from gcm.n.title and gcm.n.body once, at construction; either is null when
 * its key is absent.
 */
package shared;

import parsing.NotificationParser;

/** The notification part of a push message. */
public final class NotificationPayload {
    public final String title;
    public final String body;

    public NotificationPayload(NotificationParser parser) {
        title = parser.getString("title");
        body = parser.getString("body");
    }
}
