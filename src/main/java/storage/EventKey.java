/*
 * In SqliteEventStore, persist returns the new event's row id and delete expects StoredEvent
 * items.
 */
package storage;

import events.EventContext;

/** Stores a context's events and deletes them once delivered. */
public interface EventKey {
    long persist(EventContext context, byte[] payload);

    void delete(Iterable events);
}
