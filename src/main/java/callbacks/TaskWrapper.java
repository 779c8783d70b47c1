/*
 * Entry point for page requests on the message channel. It parses the JSON and builds a
 * WebMessageSender from the request id, the reply proxy and the current page generation. It then
 * routes by method name: an unlisted method gets an error, restore methods go to the lazily
 * created CredentialRestoreHandler, and the rest go to the activity's handleNativeCall.
 */
package callbacks;

import android.net.Uri;
import android.webkit.WebView;

import app.shell.CredentialRestoreHandler;
import app.shell.PushConstants;
import app.shell.WebMessageSender;
import app.webview.TypedData;
import bridge.NotificationParser;
import webcompat.JsReplyProxy;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rent.kakdoma.nativeapp.MainActivity;

/** kind 13: the KakDomaNative bridge, answers the page's {"id", "method", ...} requests. */
public final class TaskWrapper {

    /**
     * These names must also be in PushConstants.BRIDGE_METHODS to pass the first check.
     */
    private static final List<String> RESTORE_METHODS =
            Arrays.asList("restoreState", "createRestore", "getRestore", "clearRestore", "commitRestore");

    public final int kind;
    public final MainActivity activity;

    public TaskWrapper(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public void onPostMessage(WebView view, TypedData message, Uri sourceOrigin, boolean isMainFrame, JsReplyProxy reply) {
        try {
            JSONObject json = new JSONObject(message.getString());
            String method = json.optString("method");
            // getString throws when id is missing, so such a request is dropped before any sender
            // exists to answer it.
            WebMessageSender sender = new WebMessageSender(activity, json.getString("id"), reply, activity.pageGeneration);
            if (!PushConstants.BRIDGE_METHODS.contains(method)) {
                sender.reportError("native-invalid-method");
            } else if (RESTORE_METHODS.contains(method)) {
                // The handler is created on the first restore request and reused for later ones.
                if (activity.restoreHandler == null) {
                    activity.restoreHandler = new CredentialRestoreHandler(activity);
                }
                activity.restoreHandler.handleRequest(method, json, new NotificationParser(sender));
            } else {
                activity.handleNativeCall(method, sender);
            }
        } catch (JSONException e) {
            // Not a request with an id: there is nobody to answer.
        }
    }
}
