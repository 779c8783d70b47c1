/*
 * Keeps events in a SQLite file. transport_contexts holds one row per backend name and priority,
 * and events holds each event's context id, store time and payload. persist and delete run through
 * transact, which wraps a callback in one transaction and turns a SQLiteException into a
 * StoreException. Callbacks fetch the database again through getDatabase, which returns the
 * helper's cached connection, so they act inside the transaction that transact began.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import events.EventContext;

import persistence.StoreCallback;
import persistence.StoreException;
import persistence.TransactionRunner;

import shared.Task;

import time.TimeSource;

/** The event store on SQLite. Each event keeps the time it was stored, so old ones can be dropped. */
public final class SqliteEventStore extends SQLiteOpenHelper implements EventKey, TransactionRunner {
    public final TimeSource clock;

    public SqliteEventStore(Context context, TimeSource clock) {
        super(context, "events.db", null, 1);
        this.clock = clock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair allows one row per backend and priority, so lookupContextId finds at
        // most one.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, UNIQUE (backend_name, priority))");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts (_id), timestamp_ms INTEGER NOT NULL, payload BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    // The context's row id, or null when it has none yet.
    public static Long lookupContextId(SQLiteDatabase db, EventContext context) {
        Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?",
                new String[]{context.backendName, String.valueOf(context.priority.ordinal())});
        try {
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    // Runs the callback in one transaction; a database failure becomes a StoreException.
    @Override
    public Object transact(StoreCallback callback) {
        try {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                Object result = callback.call();
                // Marked successful only after call returns; if call throws, this line is skipped
                // and endTransaction rolls back.
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is wrapped, including one raised while opening the database;
            // other exceptions pass through after the rollback.
            throw new StoreException(e);
        }
    }

    public Object execute(Task task) {
        // No transaction is begun here, so a multi-statement task is atomic only when it already
        // runs inside one.
        return task.apply(getDatabase());
    }

    @Override
    public long persist(EventContext context, byte[] payload) {
        return (Long) transact(() -> {
            SQLiteDatabase db = getDatabase();
            Long contextId = lookupContextId(db, context);
            if (contextId == null) {
                ContentValues row = new ContentValues();
                row.put("backend_name", context.backendName);
                row.put("priority", context.priority.ordinal());
                // A context's first event adds its row, and later events reuse the id found above.
                contextId = db.insert("transport_contexts", null, row);
            }
            ContentValues event = new ContentValues();
            event.put("context_id", contextId);
            // Stamped from the injected clock, the same one TaskWrapper measures age against.
            event.put("timestamp_ms", clock.now());
            event.put("payload", payload);
            return db.insert("events", null, event);
        });
    }

    @Override
    public void delete(Iterable events) {
        transact(() -> {
            SQLiteDatabase db = getDatabase();
            for (Object event : events) {
                // Items must be StoredEvent, as Task returns them. All deletes share one
                // transaction, so a failure keeps every row.
                db.delete("events", "_id = ?", new String[]{String.valueOf(((StoredEvent) event).id)});
            }
            return null;
        });
    }

    /** One stored event. */
    public static final class StoredEvent {
        public final long id;
        public final byte[] payload;

        public StoredEvent(long id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }
    }
}
