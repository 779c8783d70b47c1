/*
 * Runs one delivery attempt. It loads the stored events through a lookup callback in one
 * transaction and hands them to the target. On success it passes that same collection to
 * store.delete; on failure it runs a reschedule callback with the unchanged attempt number in
 * another transaction. Events stored after the lookup are not in the collection, so they stay for
 * a later attempt.
 */
package scheduling;

import android.content.Context;

import events.EventContext;

import persistence.TransactionRunner;

import storage.EventKey;

/** Hands a context's stored events to the delivery target; on failure schedules the next attempt. */
public final class EventDispatcher {
    public final Context context;
    public final EventKey store;
    public final TransactionRunner runner;
    public final WorkScheduler scheduler;
    public final DeliveryTarget target;

    public EventDispatcher(Context context, EventKey store, TransactionRunner runner, WorkScheduler scheduler, DeliveryTarget target) {
        this.context = context;
        this.store = store;
        this.runner = runner;
        this.scheduler = scheduler;
        this.target = target;
    }

    public void dispatch(EventContext transportContext, int attempt) {
        // Anything the runner throws leaves dispatch before the target is called.
        Iterable events = (Iterable) runner.transact(new EventLookupTask(this, transportContext, 1));
        if (target.deliver(transportContext, events)) {
            store.delete(events);
        } else {
            runner.transact(new RescheduleTask(this, transportContext, attempt));
        }
    }
}
