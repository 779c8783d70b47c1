/*
 * Static helpers for the WebView provider. One reads the loaded WebView package through reflection
 * on android.webkit.WebViewFactory. The other wraps a WebView in a WebViewProviderAdapter built by
 * the shared provider factory. When the provider cache feature is supported, adapters are kept in
 * a WeakHashMap keyed by WebView, so an entry can be dropped once its WebView is no longer
 * strongly referenced.
 */
package app.webview;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import webcompat.ProviderFactoryHolder;
import webcompat.WebFeatures;
import webcompat.WebViewProviderAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

public abstract class WebViewProviders {
    public static final WeakHashMap instances;

    static {
        Uri.parse("*");
        Uri.parse("");
        instances = new WeakHashMap();
    }

    public static PackageInfo loadedPackageInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The method is static, so invoke gets null as its target; reflection failures surface as
        // the declared checked exceptions.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
    }

    // Reuses one adapter per WebView when the feature allows it.
    public static WebViewProviderAdapter getProvider(WebView webView) {
        if (WebFeatures.PROVIDER_CACHE.isSupported()) {
            WebViewProviderAdapter compatWebView = (WebViewProviderAdapter) instances.get(webView);
            if (compatWebView == null) {
                compatWebView = new WebViewProviderAdapter(ProviderFactoryHolder.FACTORY.createWebView(webView));
                instances.put(webView, compatWebView);
            }
            return compatWebView;
        } else {
            // Without cache support, each call builds a new adapter, so two calls for the same
            // WebView return different objects.
            return new WebViewProviderAdapter(ProviderFactoryHolder.FACTORY.createWebView(webView));
        }
    }

}
