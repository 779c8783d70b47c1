/*
 * Drives SchedulerTask, EventLookupTask and SchedulerConfig against a SqliteEventStore whose clock
 * is the test's now field. The dispatcher's scheduler callback records the attempt number it is
 * asked to schedule. Its transport records each delivered payload and returns accept, so one flag
 * controls whether delivery succeeds. done counts completion callbacks.
 */
package scheduling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import events.EventContext;
import priorities.TransportPriority;
import shared.TaskWrapper;
import storage.SqliteEventStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
    final Application app = RuntimeEnvironment.getApplication();
    final EventContext ctx = new EventContext("cct", TransportPriority.DEFAULT);
    final List<Integer> scheduled = new ArrayList<>();
    final List<String> delivered = new ArrayList<>();
    long now;
    boolean accept = true;
    int done;
    final SqliteEventStore store = new SqliteEventStore(app, () -> now);
    final EventDispatcher d = new EventDispatcher(app, store, store, (c, a, f) -> scheduled.add(a), (c, events) -> {
        delivered.addAll(texts(events));
        return accept;
    });

    List<String> texts(Object events) {
        List<String> texts = new ArrayList<>();
        for (Object e : (Iterable) events) texts.add(new String(((SqliteEventStore.StoredEvent) e).payload));
        return texts;
    }

    void attempt(int i) {
        new SchedulerTask(d, ctx, i, () -> done++).run();
    }

    Object lookup(EventContext c, int kind) {
        return store.transact(new EventLookupTask(d, c, kind));
    }

    @Test
    public void onlineAttemptDropsOldAndDelivers() {
        store.persist(ctx, "old".getBytes());
        // old was stored at time 0; moving the clock past MAX_AGE makes it too old, so only new is
        // sent.
        now = TaskWrapper.MAX_AGE + 1;
        store.persist(ctx, "new".getBytes());
        attempt(1);
        assertEquals(List.of("new"), delivered);
        // Kind 0 answers whether any event is still stored for the context, so FALSE here means
        // the delivered batch is gone.
        assertEquals(Boolean.FALSE, lookup(ctx, 0));
        assertTrue(scheduled.isEmpty());
        assertEquals(1, done);
    }

    @Test
    public void failureOfflineAndStoreErrorReschedule() {
        store.persist(ctx, "a".getBytes());
        accept = false;
        attempt(2);
        assertEquals(List.of("a"), delivered);
        assertEquals(Boolean.TRUE, lookup(ctx, 0));
        // With no active network, attempt 4 delivers nothing and asks for attempt 5.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        attempt(4);
        assertEquals(List.of("a"), delivered);
        store.close();
        // A directory at the database path makes the store fail, which also leads to a reschedule.
        assertTrue(app.getDatabasePath("events.db").delete() && app.getDatabasePath("events.db").mkdirs());
        attempt(6);
        // Each failed attempt n asks for n + 1: 2→3 on refusal, 4→5 offline, 6→7 on the store
        // error.
        assertEquals(List.of(3, 5, 7), scheduled);
        assertEquals(3, done);
    }

    @Test
    public void lookupKinds() {
        EventContext other = new EventContext("cct", TransportPriority.HIGHEST);
        // For a context with no events, kind 0 gives FALSE and kind 1 an empty list.
        assertEquals(Boolean.FALSE, lookup(other, 0));
        assertEquals(List.of(), texts(lookup(other, 1)));
        store.persist(ctx, "a".getBytes());
        store.persist(ctx, "b".getBytes());
        assertEquals(Boolean.TRUE, lookup(ctx, 0));
        assertEquals(List.of("a", "b"), texts(lookup(ctx, 1)));
    }

    @Test
    public void nextDelayBounds() {
        TransportPriority p = TransportPriority.DEFAULT;
        HashMap values = new HashMap();
        values.put(p, new BackoffConfig(1000, 60000));
        SchedulerConfig config = new SchedulerConfig(() -> now, values);
        // With base 1000 and cap 60000, attempt 1 gives the base and attempt 2 gives 4000, within
        // 1 ms.
        assertEquals(1000, config.nextDelay(p, now, 1));
        assertEquals(4000, config.nextDelay(p, now, 2), 1);
        // A later time argument raises the delay: now + 30000 gives 30000, while now + 90000 and
        // attempt 10 are both held to the 60000 cap.
        assertEquals(30000, config.nextDelay(p, now + 30000, 1));
        assertEquals(60000, config.nextDelay(p, now, 10));
        assertEquals(60000, config.nextDelay(p, now + 90000, 1));
    }
}
