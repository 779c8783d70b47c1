package app.shell;

import android.webkit.WebView;

import org.json.JSONObject;

import util.UrlHelper;
import webcompat.JsReplyProxy;
import webcompat.WebFeatures;

import rent.kakdoma.nativeapp.MainActivity;

public final class WebMessageSender {

    public final MainActivity activity;
    public final String messageId;
    public final long navigationId;
    public final long pushGeneration;
    public final JsReplyProxy channel;

    public WebMessageSender(MainActivity activity, String messageId, JsReplyProxy channel, long navigationId) {
        this.activity = activity;
        this.messageId = messageId;
        this.channel = channel;
        this.navigationId = navigationId;
        this.pushGeneration = activity.pushGeneration;
    }

    public final void reportError(String error) {
        send(error, "error");
    }

    // Posts the reply only while the page that asked for it is still loaded.
    public final void send(Object result, String key) {
        if (!activity.isFinishing()) {
            WebView webView = activity.webView;
            // Replies only while navigationId equals pageGeneration, which changes on every page
            // start and renderer crash. A reply therefore never reaches a newer page.
            if (webView != null && navigationId == activity.pageGeneration && UrlHelper.isInternalUrl(webView.getUrl()) && features.WebFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
                try {
                    // Payload example: {"id":"7","error":"denied"} when sent through
                    // reportError("denied").
                    JSONObject json = new JSONObject().put("id", messageId).put(key, result);
                    String payload = json.toString();
                    // Checked separately from WEB_MESSAGE_LISTENER, because the proxy may lack
                    // postMessage even when the listener feature is supported.
                    if (!WebFeatures.REPLY_POST_MESSAGE.isSupported()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    channel.delegate.postMessage(payload);
                } catch (Exception e) {
                }
            }
        }
    }

}
