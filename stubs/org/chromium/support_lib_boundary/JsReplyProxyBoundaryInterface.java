// Stands in for the WebView support-library boundary: the channel back to the posting page.
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface {
    void postMessage(String message);
}
