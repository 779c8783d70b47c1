// Stands in for the support-library glue inside the Android System WebView: the provider of one
// WebView. It keeps the document-start scripts and message listeners with their origin rules, and
// lets a run act as the page's main frame: post a message from an origin, read the replies.
package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SupportLibWebViewProvider {
    static final Map<WebView, SupportLibWebViewProvider> PROVIDERS = new WeakHashMap<>();

    private final WebView view;
    public final List<String> replies = new ArrayList<>();
    public final Map<String, String[]> listeners = new LinkedHashMap<>();
    public final Map<String, String[]> scripts = new LinkedHashMap<>();
    private final Map<String, InvocationHandler> handlers = new HashMap<>();

    SupportLibWebViewProvider(WebView view) {
        this.view = view;
    }

    public static SupportLibWebViewProvider of(WebView view) {
        return PROVIDERS.get(view);
    }

    public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules) {
        scripts.put(script, allowedOriginRules);
        // The script's handle.
        return SupportLibProviderFactory.handler(script);
    }

    public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener) {
        listeners.put(jsObjectName, allowedOriginRules);
        handlers.put(jsObjectName, listener);
    }

    // A rule matches its exact origin, "*" matches any.
    public void postMessage(String origin, String message) {
        for (Map.Entry<String, String[]> entry : listeners.entrySet()) {
            List<String> rules = Arrays.asList(entry.getValue());
            // Only exact origins and "*" match here, where a real WebView also accepts rules with
            // a subdomain wildcard.
            if (!rules.contains(origin) && !rules.contains("*")) {
                continue;
            }
            WebMessageListenerBoundaryInterface listener = (WebMessageListenerBoundaryInterface) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {WebMessageListenerBoundaryInterface.class},
                    handlers.get(entry.getKey()));
            // The message answers getData, the channel's postMessage adds to replies.
            listener.onPostMessage(view, (proxy, method, args) -> message, Uri.parse(origin), true,
                    (proxy, method, args) -> replies.add((String) args[0]));
        }
    }
}
