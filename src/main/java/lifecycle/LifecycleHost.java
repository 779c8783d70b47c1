/*
 * Per-activity observer registered with the application. When the watched activity stops, it calls
 * every stored StopCallback. When it is destroyed, the host unregisters and removes itself from
 * LifecycleHosts. The application sends events for all activities, so each handler first compares
 * identity.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import tasks.StopCallback;

import java.util.HashMap;
import java.util.Map;

// Keeps named callbacks for one activity and tells them of its stop.
public final class LifecycleHost implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public final Map<String, StopCallback> callbacks = new HashMap<>();

    /**
     * Package-private, so hosts are made through LifecycleHosts.forActivity, which keeps one per
     * activity.
     */
    LifecycleHost(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public <T> T getCallback(Class<T> type, String name) {
        // Returns null for an unknown name; if the stored callback has another type, cast throws
        // ClassCastException.
        return type.cast(callbacks.get(name));
    }

    @Override
    public void onActivityStopped(Activity stopped) {
        if (stopped == activity) {
            for (StopCallback callback : callbacks.values()) {
                callback.onStop();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // Locks the same class monitor as the static synchronized forActivity, so a removal
            // cannot interleave with a lookup.
            synchronized (LifecycleHosts.class) {
                LifecycleHosts.hosts.remove(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
