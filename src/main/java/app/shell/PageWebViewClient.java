/*
 * Web view client for the main page that keeps it on internal URLs and reports load state to the
 * activity. A page start bumps pageGeneration and stops non-internal loads with an error;
 * otherwise it records currentUrl, clears loadFailed and shows the progress bar. A page finish
 * hides the bar, flushes cookies and hides the error panel unless a main-frame network error or a
 * 5xx response set loadFailed. Request interception goes through MainActivity.interceptRequest. A
 * renderer crash releases the view and every callback that is waiting on it.
 */
package app.shell;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.UrlHelper;

import rent.kakdoma.nativeapp.MainActivity;

public final class PageWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public PageWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        activity.progressBar.setVisibility(View.GONE);
        // Cookies are written to persistent storage after each finished page rather than waiting
        // for the periodic sync.
        CookieManager.getInstance().flush();
        // An error shown for this load stays visible, because onReceivedError or
        // onReceivedHttpError set loadFailed. Finishing a non-internal URL also leaves the panel
        // as it is.
        if (!activity.loadFailed && UrlHelper.isInternalUrl(url)) {
            activity.errorPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // pageGeneration rises on every page start. WebMessageSender compares it to drop replies
        // meant for an earlier page.
        activity.pageGeneration += 1L;
        // A non-internal URL that reaches this point is stopped here instead of being shown.
        if (!UrlHelper.isInternalUrl(url)) {
            webView.stopLoading();
            activity.showError("\u042d\u0442\u0430 \u0441\u0441\u044b\u043b\u043a\u0430 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043e \u0432\u043d\u0435\u0448\u043d\u0435\u043c \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0435.");
            // Returns before currentUrl changes, so a retry through ActionClickListener reloads
            // the last internal page.
            return;
        }
        activity.currentUrl = url;
        // Each new internal load starts with loadFailed cleared; only a later error for this page
        // sets it again.
        activity.loadFailed = false;
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count; a failed image or script does not mark the page as
        // failed.
        if (request.isForMainFrame()) {
            activity.loadFailed = true;
            activity.showError("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0443. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430. \u0412\u0430\u0448\u0438 \u0434\u0430\u043d\u043d\u044b\u0435 \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b.");
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only 5xx responses on the main frame count; a 4xx response such as 404 still shows the
        // site's own page.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 500) {
            activity.loadFailed = true;
            activity.showError("\u0421\u0435\u0440\u0432\u0435\u0440 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437 \u0447\u0443\u0442\u044c \u043f\u043e\u0437\u0436\u0435.");
        }
    }

    // Drops the crashed view and its pending state so it can be created again.
    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // Bumped here as well, because no new page start follows a crash.
        activity.pageGeneration += 1L;
        activity.closePopup();
        // A pending file chooser gets null, so the web view's request finishes before its view is
        // destroyed.
        ValueCallback fileCallback = activity.filePathCallback;
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        activity.pendingPushCallback = null;
        // The view is removed from the layout before destroy. Clearing activity.webView makes
        // ActionClickListener call setupWebView on the next retry.
        activity.rootLayout.removeView(webView);
        webView.destroy();
        activity.webView = null;
        activity.showError("\u0421\u0442\u0440\u0430\u043d\u0438\u0446\u0430 \u0431\u044b\u043b\u0430 \u0437\u0430\u043a\u0440\u044b\u0442\u0430 \u0441\u0438\u0441\u0442\u0435\u043c\u043e\u0439. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u043f\u0440\u043e\u0431\u043e\u0432\u0430\u0442\u044c \u0441\u043d\u043e\u0432\u0430\u00bb, \u0447\u0442\u043e\u0431\u044b \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0435\u0451 \u0437\u0430\u043d\u043e\u0432\u043e.");
        // True keeps the app process alive instead of letting the renderer crash end it.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // ServiceWorkerInterceptor calls the same static method, so page requests and service
        // worker requests are filtered alike.
        return MainActivity.interceptRequest(webResourceRequest.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();
        if (UrlHelper.isInternalUrl(url)) {
            // False lets the web view load internal URLs itself.
            return false;
        }
        // External links open in another app only for main-frame navigations the user started.
        // Script-driven and subframe navigations are simply blocked by the true below.
        if (webResourceRequest.isForMainFrame() && webResourceRequest.hasGesture()) {
            activity.openExternal(url);
        }
        return true;
    }
}
