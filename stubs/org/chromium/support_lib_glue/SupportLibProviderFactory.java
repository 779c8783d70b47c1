// Stands in for the support-library glue inside the Android System WebView: the provider factory
// that the app finds by class name. Its objects cross the boundary as InvocationHandlers.
package org.chromium.support_lib_glue;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SupportLibProviderFactory {
    // The features this WebView offers, by the names the app asks for.
    public static final List<String> FEATURES = new ArrayList<>(Arrays.asList(
            "DOCUMENT_START_SCRIPT", "WEB_MESSAGE_LISTENER", "REPLY_POST_MESSAGE", "PROVIDER_CACHE"));

    // The entry point the app calls by name.
    public static InvocationHandler createFactory() {
        return handler(new SupportLibProviderFactory());
    }

    // Serves a boundary call by the target's public method of the same name and parameters.
    static InvocationHandler handler(Object target) {
        return (proxy, method, args) ->
                target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
    }

    public String[] getSupportedFeatures() {
        // Always the four listed names, where the glue inside a real WebView reports what that
        // WebView build supports.
        return FEATURES.toArray(new String[0]);
    }

    // Every call for one WebView reaches the same provider.
    public InvocationHandler createWebView(WebView view) {
        return handler(SupportLibWebViewProvider.PROVIDERS.computeIfAbsent(view, SupportLibWebViewProvider::new));
    }
}
