/*
 * Sends every service worker request URL through MainActivity.interceptRequest, the same method
 * the main page's client uses, so worker requests are filtered the same way.
 */
package app.shell;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import rent.kakdoma.nativeapp.MainActivity;

public final class ServiceWorkerInterceptor extends ServiceWorkerClient {

    public ServiceWorkerInterceptor() {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest webResourceRequest) {
        return MainActivity.interceptRequest(webResourceRequest.getUrl().toString());
    }
}
