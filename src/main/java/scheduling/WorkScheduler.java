/*
 * Single-method interface, so any lambda over context, attempt and force can implement it.
 */
package scheduling;

import events.EventContext;

/** The caller's work scheduler: runs the given attempt for the context later. */
public interface WorkScheduler {
    void schedule(EventContext context, int attempt, boolean force);
}
