// Stands in for the WebView support-library boundary: the glue's provider factory as the app sees it.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView view);

    String[] getSupportedFeatures();
}
