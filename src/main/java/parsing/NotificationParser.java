/*
 * Tests for and reads prefixed notification keys: hasNotification is true when any key starts with
 * PREFIX and false for a null bundle, and getString prepends PREFIX, so "title" reads gcm.n.title.
 */
package parsing;

import android.os.Bundle;

/** Reads the notification keys (gcm.n.*) the messaging library delivers in a message bundle. */
public final class NotificationParser {
    public static final String PREFIX = "gcm.n.";

    public final Bundle bundle;

    public NotificationParser(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean hasNotification(Bundle bundle) {
        if (bundle == null) return false;
        for (String key : bundle.keySet()) {
            if (key.startsWith(PREFIX)) return true;
        }
        return false;
    }

    public String getString(String name) {
        return bundle.getString(PREFIX + name);
    }
}
