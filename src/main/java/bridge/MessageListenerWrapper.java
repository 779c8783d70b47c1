/*
 * Turns the boundary objects of a posted page message into app types and passes them to the
 * TaskWrapper listener. The message handler becomes a proxy, and its data string is wrapped in
 * TypedData. The reply handler becomes a JsReplyProxy.
 */
package bridge;

import android.net.Uri;
import android.webkit.WebView;

import app.webview.TypedData;
import boundary.BoundaryProxies;
import callbacks.TaskWrapper;
import webcompat.JsReplyProxy;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;

/** kind 0: hands a page message to the listener as TypedData with its reply channel. */
public final class MessageListenerWrapper {

    public final int kind;
    public final TaskWrapper listener;

    public MessageListenerWrapper(int kind, TaskWrapper listener) {
        this.kind = kind;
        this.listener = listener;
    }

    public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
        // Only the message's data string is read from the web message; nothing else from it is
        // passed on.
        String data = BoundaryProxies.createProxy(WebMessageBoundaryInterface.class, message).getData();
        listener.onPostMessage(view, new TypedData(data), sourceOrigin, isMainFrame,
                new JsReplyProxy(BoundaryProxies.createProxy(JsReplyProxyBoundaryInterface.class, replyProxy)));
    }
}
