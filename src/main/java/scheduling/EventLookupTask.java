/*
 * Store callback whose call() behaviour depends on kind. Kind 0 checks, inside one database
 * transaction, whether any event row exists for the transport context and returns a Boolean. Every
 * other kind hands the context to the store's execute method wrapped in a Task, and returns that
 * result.
 */
package scheduling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import shared.Task;

import events.EventContext;

import storage.SqliteEventStore;

import persistence.StoreCallback;

public final class EventLookupTask implements StoreCallback {
    public final int kind;
    public final EventDispatcher owner;
    public final EventContext transportContext;

    public EventLookupTask(EventDispatcher dispatcher, EventContext transportContext, int kind) {
        this.kind = kind;
        this.owner = dispatcher;
        this.transportContext = transportContext;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                // Whether any stored event belongs to this context.
                SqliteEventStore store = (SqliteEventStore) this.owner.store;
                SQLiteDatabase database = store.getDatabase();
                // The context id lookup and the row check share one transaction so they see
                // consistent data.
                database.beginTransaction();
                try {
                    Long contextId = SqliteEventStore.lookupContextId(database, transportContext);
                    Boolean hasEvents;
                    // With no row for the context, there can be no events, so the events query is
                    // skipped.
                    if (contextId == null) {
                        hasEvents = Boolean.FALSE;
                    } else {
                        // LIMIT 1 stops at the first match, so moveToNext is true exactly when at
                        // least one event exists.
                        Cursor cursor = store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            hasEvents = Boolean.valueOf(cursor.moveToNext());
                            cursor.close();
                        } catch (Throwable th) {
                            cursor.close();
                            // The cursor is closed on both the normal and the failing path before
                            // the error is rethrown.
                            throw th;
                        }
                    }
                    // Marking success makes endTransaction commit; if an exception skips this
                    // line, endTransaction in the finally block rolls the transaction back.
                    database.setTransactionSuccessful();
                    return hasEvents;
                } finally {
                    database.endTransaction();
                }
            default:
                SqliteEventStore eventStore = (SqliteEventStore) this.owner.store;
                return eventStore.execute(new Task(7, eventStore, this.transportContext));
        }
    }
}
