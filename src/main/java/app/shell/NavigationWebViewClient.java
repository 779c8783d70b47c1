/*
 * Web view client for popups created by MainChromeClient. It reaches the activity through its
 * owning client's host and compares the stored view with the activity's current popup. A
 * navigation in the current popup goes to the main view for internal URLs and to an external app
 * otherwise, and then the popup closes. A crashed popup renderer also closes the popup.
 */
package app.shell;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.UrlHelper;

import rent.kakdoma.nativeapp.MainActivity;

public final class NavigationWebViewClient extends WebViewClient {

    public final MainChromeClient owner;
    public final WebView webView;

    public NavigationWebViewClient(MainChromeClient client, WebView webView) {
        this.owner = client;
        this.webView = webView;
    }


    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        MainActivity activity = (MainActivity) owner.host;
        if (activity.popupWebView == webView) {
            activity.closePopup();
        }
        // Returning true reports the crash as handled, so the app process is not killed along with
        // the renderer.
        return true;
    }

    // Hands the popup's first navigation over to the main view or an external app, then closes the popup.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (((MainActivity) owner.host).popupWebView == this.webView) {
            boolean internal = UrlHelper.isInternalUrl(url);
            MainActivity activity = (MainActivity) owner.host;
            if (internal) {
                activity.navigateTo(url);
            } else {
                activity.openExternal(url);
            }
            activity.closePopup();
        }
        // Returns true in every case, so the popup itself never loads a URL.
        return true;
    }

}
