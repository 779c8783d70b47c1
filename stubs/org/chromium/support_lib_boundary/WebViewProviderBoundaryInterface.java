// Stands in for the WebView support-library boundary: the per-WebView provider as the app sees it.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/**
 * Holds only two of the library's provider methods.
 */
public interface WebViewProviderBoundaryInterface {
    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);

    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);
}
