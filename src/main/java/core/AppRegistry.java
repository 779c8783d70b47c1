/*
 * Static map of named instances, with a lock object for callers to synchronize on.
 */
package core;

import java.util.HashMap;
import java.util.Map;

// The configured messaging app instances by name; the messaging init registers the default one.
public final class AppRegistry {
    public static final Object lock = new Object();
    public static final Map<String, Object> instances = new HashMap<>();
}
