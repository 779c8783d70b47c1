/*
 * Pairs a backend name with a transport priority; both fields are final and set once.
 */
package events;

import priorities.TransportPriority;

/** The backend and priority that events are delivered for. */
public final class EventContext {
    public final String backendName;
    public final TransportPriority priority;

    public EventContext(String backendName, TransportPriority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }
}
