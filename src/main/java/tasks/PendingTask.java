/*
 * Keeps the completion flag, result and exception under the task's own monitor. The
 * package-private complete sets all three and then drains the listener queue. A task completed
 * with setResult(null) has both result and exception null, so isComplete is what tells a finished
 * task from a pending one.
 */
package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;

// The result side of a TaskSource: once complete, queued listener entries are handed the task.
public final class PendingTask {
    public final ConcurrentLinkedQueue<CompleteListenerEntry> listenerQueue = new ConcurrentLinkedQueue<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    synchronized void complete(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        flushIfComplete();
    }

    // Runs the entries queued so far; an entry queued after completion runs on the next call.
    public synchronized void flushIfComplete() {
        if (!complete) {
            return;
        }
        CompleteListenerEntry entry;
        // poll removes each entry, so a later flush never hands the same entry the task twice.
        while ((entry = listenerQueue.poll()) != null) {
            entry.onComplete(this);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
