/*
 * Supplies a main-thread Executor on every API level; CredentialRequestHelper uses it for provider
 * callbacks.
 */
package compat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ContextCompat {
    // Runs tasks on the context's main thread; before API 28 through a Handler on its main looper.
    public static Executor getMainExecutor(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return context.getMainExecutor();
        }
        Handler handler = new Handler(context.getMainLooper());
        // The method reference adapts Handler.post to Executor.execute, and post's boolean result
        // is dropped.
        return handler::post;
    }
}
