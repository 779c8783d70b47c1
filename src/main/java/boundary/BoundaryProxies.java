/*
 * Wraps an invocation handler in a dynamic proxy that implements one interface, so every call on
 * that interface reaches the handler.
 */
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** Presents an object from the other side of the WebView boundary as a boundary interface. */
public final class BoundaryProxies {

    private BoundaryProxies() {
    }

    public static <T> T createProxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
