/*
 * Query object that SqliteEventStore.execute applies to its writable database. apply resolves the
 * context to its row id and lists that context's events as StoredEvent id and payload pairs,
 * ordered by _id. apply begins no transaction of its own.
 */
package shared;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import events.EventContext;

import storage.SqliteEventStore;

import java.util.ArrayList;

/** A query that the store runs on its database. Kind 7: the context's events, oldest first. */
public final class Task {
    public final int kind;
    public final SqliteEventStore store;
    public final EventContext context;

    public Task(int kind, SqliteEventStore store, EventContext context) {
        this.kind = kind;
        this.store = store;
        this.context = context;
    }

    public Object apply(SQLiteDatabase db) {
        ArrayList<SqliteEventStore.StoredEvent> events = new ArrayList<>();
        Long contextId = SqliteEventStore.lookupContextId(db, context);
        if (contextId == null) {
            // A context that was never persisted has no row, so the result is an empty list, not
            // null.
            return events;
        }
        // The id is bound as text, and SQLite compares it numerically against the INTEGER column.
        Cursor cursor = db.rawQuery("SELECT _id, payload FROM events WHERE context_id = ? ORDER BY _id", new String[]{contextId.toString()});
        try {
            while (cursor.moveToNext()) {
                events.add(new SqliteEventStore.StoredEvent(cursor.getLong(0), cursor.getBlob(1)));
            }
        } finally {
            // Closed in finally, so a failed read still releases the cursor.
            cursor.close();
        }
        return events;
    }
}
