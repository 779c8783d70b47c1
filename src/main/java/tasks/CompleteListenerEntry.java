/*
 * onComplete posts a job to the executor and reads the listener only when that job runs, so a
 * cancel that lands in between still prevents the call. Both paths lock the entry itself.
 */
package tasks;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

// Runs its listener on the executor once the task completes, unless cancelled first.
public final class CompleteListenerEntry {
    public final Executor executor;
    public Consumer<PendingTask> listener;

    public CompleteListenerEntry(Executor executor, Consumer<PendingTask> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(PendingTask task) {
        executor.execute(() -> {
            Consumer<PendingTask> current;
            // Taken and cleared together, so the listener runs at most once.
            synchronized (this) {
                current = listener;
                listener = null;
            }
            if (current != null) {
                // Called outside the lock, so a slow listener never holds up cancel.
                current.accept(task);
            }
        });
    }

    public synchronized void cancel() {
        listener = null;
    }
}
