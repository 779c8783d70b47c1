/*
 * Loads the WebView's factory once, at class initialization, by reflectively calling the glue
 * class's static createFactory and handing its InvocationHandler to BoundaryProxies.createProxy.
 * If loading fails, including when createFactory itself throws, a fallback handler reports no
 * features and throws UnsupportedOperationException for every other method.
 */
package webcompat;

import boundary.BoundaryProxies;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/** The WebView's support-library factory, found once by the glue's class name. */
public final class ProviderFactoryHolder {

    public static final WebViewProviderFactoryBoundaryInterface FACTORY =
            BoundaryProxies.createProxy(WebViewProviderFactoryBoundaryInterface.class, load());

    private static InvocationHandler load() {
        try {
            return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibProviderFactory")
                    .getMethod("createFactory").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            // A WebView without the glue: no features, and no provider to create.
            return (proxy, method, args) -> {
                // The empty array lets callers query features without hitting the exception below.
                if (method.getName().equals("getSupportedFeatures")) {
                    return new String[0];
                }
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            };
        }
    }
}
