/*
 * Immutable value implementing EventBackend that bundles two EventData values with a priority, a
 * sequence number and a name, all fixed at construction.
 */
package backend;

import model.EventData;

public final class BackendContext implements EventBackend {
    public final EventData backend;
    public final EventData extras;
    public final int priority;
    public final int sequence;
    public final String name;

    public BackendContext(EventData backend, EventData extras, int priority, int sequence, String name) {
        this.backend = backend;
        this.extras = extras;
        this.priority = priority;
        this.sequence = sequence;
        this.name = name;
    }
}
