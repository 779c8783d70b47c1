/*
 * Main-thread executor: commands are always queued by post, never run inline, even when execute is
 * called on the main thread.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    // Posts each command to the main looper.
    public static final Executor mainThread = new Handler(Looper.getMainLooper())::post;
}
