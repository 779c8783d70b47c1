/*
 * Builds tasks that are settled at once through a fresh TaskSource, either resolved with a value
 * or failed with an exception, for code that expects a PendingTask.
 */
package core;

import tasks.PendingTask;
import tasks.TaskSource;

// Tasks that are complete from the start.
public final class TaskResults {
    public static PendingTask forResult(Object result) {
        TaskSource source = new TaskSource();
        source.setResult(result);
        return source.task;
    }

    public static PendingTask forException(Exception e) {
        TaskSource source = new TaskSource();
        source.setException(e);
        return source.task;
    }
}
