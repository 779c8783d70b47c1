/*
 * Registers itself in the host's callbacks under a fixed key when built. onStop cancels every
 * entry still reachable through listeners and then empties the list, holding the listeners lock
 * throughout. References are weak, so an entry that has already been collected is skipped.
 */
package tasks;

import lifecycle.LifecycleHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Cancels the listener entries of an activity's tasks when that activity stops.
public final class StopCallback {
    public final ArrayList<WeakReference<CompleteListenerEntry>> listeners = new ArrayList<>();

    public StopCallback(LifecycleHost host) {
        host.callbacks.put("TaskOnStopCallback", this);
    }

    public void onStop() {
        synchronized (listeners) {
            for (WeakReference<CompleteListenerEntry> reference : listeners) {
                CompleteListenerEntry entry = reference.get();
                if (entry != null) {
                    entry.cancel();
                }
            }
            listeners.clear();
        }
    }
}
