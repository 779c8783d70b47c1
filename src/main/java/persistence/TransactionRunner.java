/*
 * Results come back as Object, and callers cast them to whatever their callback returns.
 */
package persistence;

/** Runs a callback in one transaction and returns its result. */
public interface TransactionRunner {
    Object transact(StoreCallback callback);
}
