/*
 * Deletes events by their stored time. The key must be a SqliteEventStore, which call casts it to
 * in order to reach the database and the clock.
 */
package shared;

import persistence.StoreCallback;

import storage.EventKey;
import storage.SqliteEventStore;

/** Kind 17: drops the events stored longer ago than MAX_AGE; returns how many. */
public final class TaskWrapper implements StoreCallback {
    // Seven days in milliseconds.
    public static final long MAX_AGE = 604800000L;

    public final int kind;
    public final EventKey key;

    public TaskWrapper(int kind, EventKey key) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public Object call() {
        SqliteEventStore store = (SqliteEventStore) key;
        // Example: with now at 1,000,000,000,000 the cutoff is 999,395,200,000; rows stamped
        // earlier are removed, and the deleted count is returned boxed.
        return store.getDatabase().delete("events", "timestamp_ms < ?", new String[]{String.valueOf(store.clock.now() - MAX_AGE)});
    }
}
