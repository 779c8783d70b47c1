/*
 * Holds, in a final field, the boundary object the WebView supplies for this reply channel.
 */
package webcompat;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** The channel back to the page that posted a message. */
public final class JsReplyProxy {

    public final JsReplyProxyBoundaryInterface delegate;

    public JsReplyProxy(JsReplyProxyBoundaryInterface delegate) {
        this.delegate = delegate;
    }
}
