/*
 * Store callback that asks the dispatcher's scheduler to schedule the transport context again with
 * the next attempt number, and returns null.
 */
package scheduling;

import persistence.StoreCallback;

import events.EventContext;

public final class RescheduleTask implements StoreCallback {
    public final int attempt;
    public final EventDispatcher dispatcher;
    public final EventContext transportContext;

    public RescheduleTask(EventDispatcher dispatcher, EventContext transportContext, int attempt) {
        this.dispatcher = dispatcher;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public final Object call() {
        // Attempt 2 is scheduled as attempt 3, so each pass through here advances the count by
        // one.
        this.dispatcher.scheduler.schedule(this.transportContext, this.attempt + 1, false);
        return null;
    }
}
