/*
 * Runnable that first runs a store operation through the transaction runner, then dispatches the
 * transport context if a network is connected. With no network, it runs a RescheduleTask in a
 * transaction instead. A StoreException from either transaction schedules the next attempt
 * directly. The callback runs however the method ends.
 */
package scheduling;

import shared.TaskWrapper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import events.EventContext;

import storage.EventKey;

import persistence.StoreException;
import persistence.TransactionRunner;

public final class SchedulerTask implements Runnable {
    public final int attempt;
    public final Runnable callback;
    public final EventDispatcher dispatcher;
    public final EventContext transportContext;

    public SchedulerTask(EventDispatcher dispatcher, EventContext transportContext, int attempt, Runnable callback) {
        this.dispatcher = dispatcher;
        this.transportContext = transportContext;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TransactionRunner transactionRunner = dispatcher.runner;
        try {
            EventKey key = dispatcher.store;
            TaskWrapper wrapper = new TaskWrapper(17, key);
            // This runs before the network check, so if it throws StoreException, dispatch is
            // skipped and control goes straight to the catch.
            transactionRunner.transact(wrapper);
            // getActiveNetworkInfo returns null when no default network exists, which counts as
            // offline.
            NetworkInfo info = ((ConnectivityManager) dispatcher.context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                dispatcher.dispatch(transportContext, attempt);
            } else {
                // Without a network the next attempt is scheduled instead.
                RescheduleTask rescheduleTask = new RescheduleTask(dispatcher, transportContext, attempt);
                transactionRunner.transact(rescheduleTask);
            }
        } catch (StoreException unused) {
            // This schedules attempt + 1, like RescheduleTask, but calls the scheduler directly
            // without going through the runner.
            dispatcher.scheduler.schedule(transportContext, attempt + 1, false);
        } finally {
            // The callback also runs when an exception other than StoreException escapes the
            // method.
            callback.run();
        }
    }
}
