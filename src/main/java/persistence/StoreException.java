/*
 * Unchecked, so store failures such as a wrapped SQLiteException pass through callers without
 * throws clauses.
 */
package persistence;

/** A failure of the event store. */
public final class StoreException extends RuntimeException {
    public StoreException(Throwable cause) {
        super(cause);
    }
}
