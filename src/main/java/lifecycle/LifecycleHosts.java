/*
 * Registry that makes at most one LifecycleHost per activity under the class lock.
 */
package lifecycle;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class LifecycleHosts {
    // One host per live activity; a host removes itself when its activity is destroyed.
    static final Map<Activity, LifecycleHost> hosts = new HashMap<>();

    public static synchronized LifecycleHost forActivity(Activity activity) {
        // computeIfAbsent builds and stores a host only on the first call for an activity; later
        // calls return that same host.
        return hosts.computeIfAbsent(activity, LifecycleHost::new);
    }
}
