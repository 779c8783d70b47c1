package backend;

import model.EventData;

/**
 * Immutable holder of two EventData values, a priority, a sequence number and a name.
 */
public final class BackendContext implements EventBackend {
    public final EventData backend;
    public final EventData extras;
    public final int priority;
    public final int sequence;
    public final String name;

    public BackendContext(EventData data, EventData data2, int i, int i2, String str) {
        this.backend = data;
        this.extras = data2;
        this.priority = i;
        this.sequence = i2;
        this.name = str;
    }
}
