/*
 * SqliteEventStore.transact runs call inside one transaction and returns its result.
 */
package persistence;

/** Work run inside one store transaction. */
public interface StoreCallback {
    Object call();
}
