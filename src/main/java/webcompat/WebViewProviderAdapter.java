/*
 * Holds one WebView's provider. The glue supplies it as a raw InvocationHandler, and
 * BoundaryProxies.createProxy turns that handler into a typed WebViewProviderBoundaryInterface
 * once, at construction.
 */
package webcompat;

import boundary.BoundaryProxies;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** One WebView's provider from the glue, seen through the boundary interface. */
public final class WebViewProviderAdapter {

    public final WebViewProviderBoundaryInterface provider;

    public WebViewProviderAdapter(InvocationHandler provider) {
        this.provider = BoundaryProxies.createProxy(WebViewProviderBoundaryInterface.class, provider);
    }
}
