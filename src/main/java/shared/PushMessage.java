/*
 * Wraps a message's extras. getData builds a fresh map on every call, and notification stays null
 * until a caller assigns it.
 */
package shared;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A delivered push message: the raw extras and, once parsed, its notification part. */
public final class PushMessage {
    public final Bundle bundle;
    public NotificationPayload notification;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    // The data keys only: the library's google.* and gcm.* keys are left out.
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only String values are kept, so {city=Oslo, gcm.n.title=Hi, count=3} gives
            // {city=Oslo}: count is an int, and the title key is the library's.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
