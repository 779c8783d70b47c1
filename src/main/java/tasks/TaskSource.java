/*
 * Owns its PendingTask from construction; setResult completes it with a null exception, and
 * setException with a null result.
 */
package tasks;

// The producer side: completes its task with a result or an exception.
public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
