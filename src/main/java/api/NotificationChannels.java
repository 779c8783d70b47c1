/*
 * Applies WebView options that need API 26: the renderer's priority policy on the view and Safe
 * Browsing on its settings.
 */
package api;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** API 26 calls on the WebView and its settings. */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    // The renderer counts as important, except while the view is invisible.
    public static void applyToWebView(WebView webView) {
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
    }

    public static void applyToSettings(WebSettings settings) {
        // Turns on Safe Browsing checks for pages this WebView loads.
        settings.setSafeBrowsingEnabled(true);
    }
}
