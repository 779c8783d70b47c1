/*
 * Chrome client with two roles chosen by kind: kind 1 serves the main web view with the activity
 * as host, and kind 0 serves a popup with the kind-1 client as host. The main client reports
 * progress to the activity's progress bar and opens a document picker for uploads. On a user
 * gesture it also creates a single popup web view with scripts and file access turned off, whose
 * navigation NavigationWebViewClient handles. The popup client closes the popup when the page asks
 * its window to close. Any other kind, or a callback without a matching case, falls through to the
 * WebChromeClient defaults.
 */
package app.shell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import rent.kakdoma.nativeapp.MainActivity;

public final class MainChromeClient extends WebChromeClient {

    /**
     * Holds the activity for kind 1 and the owning kind-1 client for kind 0; each branch casts it
     * to match.
     */
    public final Object host;
    public final int kind;


    public MainChromeClient(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }


    @Override
    public void onCloseWindow(WebView webView) {
        switch (kind) {
            case 0: {
                // Two hops: this popup client's host is the main client, and that client's host is
                // the activity.
                MainActivity activity = (MainActivity) ((MainChromeClient) host).host;
                // Closes only when this window is the current popup, so a close request from a
                // stale popup cannot remove a newer one.
                if (activity.popupWebView == webView) {
                    activity.closePopup();
                }
                return;
            }
            default: {
                super.onCloseWindow(webView);
                return;
            }
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, final boolean isDialog, final boolean isUserGesture, final Message msg) {
        switch (kind) {
            case 1: {
                boolean created = false;
                // Without a user gesture no window is created, and returning false tells the web
                // view the request was refused.
                if (isUserGesture) {
                    MainActivity activity = (MainActivity) host;
                    // Only one popup exists at a time, so any earlier one is closed first.
                    activity.closePopup();
                    WebView popup = new WebView(activity);
                    activity.popupWebView = popup;
                    // timeoutTask runs after 15000 ms, that is 15 seconds.
                    activity.uiHandler.postDelayed(activity.timeoutTask, 15000L);
                    // The popup runs with JavaScript, file access and content access disabled,
                    // because it only catches the first navigation, which NavigationWebViewClient
                    // redirects.
                    popup.getSettings().setJavaScriptEnabled(false);
                    popup.getSettings().setAllowFileAccess(false);
                    popup.getSettings().setAllowContentAccess(false);
                    popup.setWebViewClient(new NavigationWebViewClient(this, popup));
                    popup.setWebChromeClient(new MainChromeClient(0, this));
                    ((WebView.WebViewTransport) msg.obj).setWebView(popup);
                    msg.sendToTarget();
                    created = true;
                }
                return created;
            }
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, msg);
    }

    @Override
    public void onProgressChanged(WebView webView, final int newProgress) {
        switch (kind) {
            case 1: {
                ((MainActivity) host).progressBar.setProgress(newProgress);
                return;
            }
            default: {
                super.onProgressChanged(webView, newProgress);
                return;
            }
        }
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback valueCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        switch (kind) {
            case 1: {
                MainActivity activity = (MainActivity) host;
                // A callback that is still pending is answered with null first, so the earlier
                // chooser request ends before it is replaced.
                ValueCallback previous = activity.filePathCallback;
                if (previous != null) {
                    previous.onReceiveValue(null);
                }
                activity.filePathCallback = valueCallback;
                // Any openable document is allowed, with images, PDF, plain text and Word formats
                // listed as the preferred MIME types. Multiple selection is allowed only when the
                // page's chooser is in MODE_OPEN_MULTIPLE.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE").setType("*/*")
                        .putExtra("android.intent.extra.MIME_TYPES",
                                new String[]{"image/*", "application/pdf", "text/plain", "application/msword",
                                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"})
                        .putExtra("android.intent.extra.ALLOW_MULTIPLE", fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                try {
                    // Request code 100 identifies this result when it returns to the activity.
                    activity.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    // If no app can pick files, the web view's callback gets null so the page is
                    // not left waiting, and a long toast is shown.
                    activity.filePathCallback.onReceiveValue(null);
                    activity.filePathCallback = null;
                    Toast.makeText(activity,
                            "\u041d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043d\u0435\u0442 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0434\u043b\u044f \u0432\u044b\u0431\u043e\u0440\u0430 \u0444\u0430\u0439\u043b\u043e\u0432",
                            Toast.LENGTH_LONG).show();
                }
                // True tells the web view that this client owns the callback in every kind-1 case,
                // including the failure path.
                return true;
            }
            default: {
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }
        }
    }
}
