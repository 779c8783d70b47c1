/*
 * Registers a back callback with the dispatcher at default priority, which is how back presses
 * reach the app from API 33.
 */
package api;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** API 33 back dispatch. */
public final class BackDispatchers {

    private BackDispatchers() {
    }

    public static void register(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
