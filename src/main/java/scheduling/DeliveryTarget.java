/*
 * EventDispatcher deletes the events on true and runs its reschedule callback on false.
 */
package scheduling;

import events.EventContext;

/** The caller's delivery target: true when the events were delivered. */
public interface DeliveryTarget {
    boolean deliver(EventContext context, Iterable events);
}
