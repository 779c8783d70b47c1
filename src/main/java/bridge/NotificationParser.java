/*
 * Holds the WebMessageSender of one request and passes its error codes back to the page through
 * that sender.
 */
package bridge;

import app.shell.WebMessageSender;

/** A restore request's port: errors go back to the page through the sender. */
public final class NotificationParser {

    public final Object sender;

    public NotificationParser(WebMessageSender sender) {
        this.sender = sender;
    }

    public void reportError(String error) {
        ((WebMessageSender) sender).reportError(error);
    }
}
