/*
 * Receives the WebView's reflective calls on the listener interface, and for onPostMessage alone
 * unpacks the arguments and hands them to MessageListenerWrapper.
 */
package boundary;

import android.net.Uri;
import android.webkit.WebView;

import bridge.MessageListenerWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** The app's message listener as the WebView calls it: forwards onPostMessage to the wrapper. */
public final class MessageListenerHandler implements InvocationHandler {

    public final MessageListenerWrapper wrapper;

    public MessageListenerHandler(MessageListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Any other method name falls through and gets null back.
        if (method.getName().equals("onPostMessage")) {
            // The arguments are cast by position: view, message handler, origin, main-frame flag,
            // reply handler.
            wrapper.onPostMessage((WebView) args[0], (InvocationHandler) args[1], (Uri) args[2],
                    (Boolean) args[3], (InvocationHandler) args[4]);
        }
        return null;
    }
}
