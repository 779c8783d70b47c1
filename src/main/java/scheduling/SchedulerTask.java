package scheduling;

import shared.TaskWrapper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import events.EventContext;

import storage.EventKey;
import storage.SqliteEventStore;

import persistence.StoreException;
import persistence.TransactionRunner;

/**
 * Runs one delivery attempt for a context. The callback runs however the attempt ends.
 */
public final class SchedulerTask implements Runnable {
    public final int attempt;
    public final Runnable callback;
    public final EventDispatcher scheduler;
    public final EventContext transportContext;

    public SchedulerTask(EventDispatcher dispatcher, EventContext transportContext, int i, Runnable runnable) {
        this.scheduler = dispatcher;
        this.transportContext = transportContext;
        this.attempt = i;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        EventContext transportContext = this.transportContext;
        int i = this.attempt;
        Runnable runnable = this.callback;
        EventDispatcher dispatcher = this.scheduler;
        TransactionRunner transactionRunner = dispatcher.runner;
        try {
            EventKey key = dispatcher.store;
            TaskWrapper wrapper = new TaskWrapper(17, key);
            ((SqliteEventStore) transactionRunner).transact(wrapper);
            // getActiveNetworkInfo returns null when no network is active.
            NetworkInfo info = ((ConnectivityManager) dispatcher.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                dispatcher.dispatch(transportContext, i);
            } else {
                // Without a network the next attempt is scheduled instead.
                RescheduleTask rescheduleTask = new RescheduleTask(dispatcher, transportContext, i);
                ((SqliteEventStore) transactionRunner).transact(rescheduleTask);
            }
        } catch (StoreException unused) {
            // On a store failure, the next attempt is scheduled directly, without a transaction.
            this.scheduler.scheduler.schedule(transportContext, i + 1, false);
        } finally {
            // Runs on success, on the offline path and on store failure, so the caller always
            // learns the attempt finished.
            runnable.run();
        }
    }
}
