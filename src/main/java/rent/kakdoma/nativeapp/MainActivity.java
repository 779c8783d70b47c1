/*
 * Runs the site inside a WebView with a native error screen, back handling, external-link
 * launching and a web-message bridge that lets page scripts read device info and switch push
 * notifications on or off. onCreate sets up the system bars, builds a root frame with a progress
 * bar and error panel, calls setupWebView, and then picks the start page from the intent extra,
 * the saved state or the home address. Bridge actions reach handleNativeCall with a
 * WebMessageSender for the reply. Enabling push may wait on a permission request (code 101) that
 * resumes in onRequestPermissionsResult; registerPush then fetches a messaging token and delivers
 * it to a listener on the main thread. File chooser results return through onActivityResult (code
 * 100) into filePathCallback, and onDestroy answers or drops every pending callback before
 * destroying the view.
 */
package rent.kakdoma.nativeapp;

import compat.BackoffConfig;
import compat.CancellationHolder;
import compat.EdgeToEdge;
import compat.InsetsController26;
import compat.InsetsController30;
import compat.InsetsController35;
import compat.InsetsControllerLegacy;
import compat.ViewInsets;

import api.BackDispatchers;
import api.NotificationChannels;

import callbacks.ActivityTask;
import callbacks.PushTokenListener;
import callbacks.TaskWrapper;
import callbacks.TokenTask;

import lifecycle.LifecycleHost;
import lifecycle.LifecycleHosts;

import util.UrlHelper;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.CompleteListenerEntry;
import tasks.PendingTask;
import tasks.StopCallback;
import tasks.TaskExecutors;
import tasks.TaskSource;

import app.shell.PushStore;
import app.shell.DownloadStartListener;
import app.shell.WebMessageSender;
import app.shell.ServiceWorkerInterceptor;
import app.shell.CredentialRestoreHandler;
import app.shell.ActionClickListener;
import app.shell.BackInvokeCallback;
import app.shell.MainChromeClient;
import app.shell.PageWebViewClient;

import bridge.MessageListenerWrapper;
import webcompat.WebViewProviderAdapter;

import boundary.BoundaryProxies;
import boundary.MessageListenerHandler;

import core.AppRegistry;
import core.TaskResults;

import features.WebFeatures;

import threads.LabeledThreadFactory;

import app.webview.WebViewProviders;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

import notifications.NotificationManagerHelper;

public final class MainActivity extends Activity {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Null when WebView creation failed, when the message listener feature is missing, and after
     * onDestroy, so every lifecycle method checks it before use.
     */
    public WebView webView;
    /**
     * Cleared and destroyed only through closePopup, which runs on stop and on destroy.
     */
    public WebView popupWebView;
    public FrameLayout rootLayout;
    public LinearLayout errorPanel;
    public TextView errorText;
    public ProgressBar progressBar;

    /**
     * Answered at most once: with the picked URIs in onActivityResult, or with null in onDestroy,
     * and cleared right after each.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Holds the bridge reply while the notification permission dialog is open; while set, a second
     * enablePush is refused with push-request-pending.
     */
    public WebMessageSender pendingPushCallback;
    public PushStore pushStorage;
    public CredentialRestoreHandler restoreHandler;
    /**
     * Incremented in onDestroy so work that captured an older value can tell the page is gone.
     */
    public long pageGeneration;
    /**
     * Incremented by disablePush; registerPush compares it with the callback's own pushGeneration
     * and refuses any mismatch.
     */
    public long pushGeneration;
    /**
     * Reset by navigateTo whenever a new load starts.
     */
    public boolean loadFailed;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on uiHandler elsewhere; closePopup removes it before touching the popup, so it is
     * cancelled even when no popup exists.
     */
    public final ActivityTask timeoutTask =
            new ActivityTask(5, this);

    /**
     * Holds the normalized URL last passed to navigateTo, or the URL of a restored page.
     */
    public String currentUrl = "https://homestay.example/";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // pushStorage is created first because the bridge and onResume read it; onResume still
        // checks it for null.
        super.onCreate(savedInstanceState);
        pushStorage = new PushStore(this);
        PushService.createNotificationChannel(this);
        // Lets content draw behind the system bars: helpers on API 30 and later, and layout flags
        // on older releases.
        if (Build.VERSION.SDK_INT >= 35) {
            EdgeToEdge.applyApi35(getWindow());
        } else if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdge.applyApi30(getWindow());
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Status and navigation bar appearance use the controller for the highest matching API
        // level (35, 30, 26, or legacy); getDecorView installs the decor view before the
        // controller works on the window.
        Window statusWindow = getWindow();
        getWindow().getDecorView();
        (Build.VERSION.SDK_INT >= 35 ? new InsetsController35(statusWindow)
                : Build.VERSION.SDK_INT >= 30 ? new InsetsController30(statusWindow)
                : Build.VERSION.SDK_INT >= 26 ? new InsetsController26(statusWindow)
                : new InsetsControllerLegacy(statusWindow))
                .applyStatusBarAppearance();
        Window navigationWindow = getWindow();
        getWindow().getDecorView();
        (Build.VERSION.SDK_INT >= 35 ? new InsetsController35(navigationWindow)
                : Build.VERSION.SDK_INT >= 30 ? new InsetsController30(navigationWindow)
                : Build.VERSION.SDK_INT >= 26 ? new InsetsController26(navigationWindow)
                : new InsetsControllerLegacy(navigationWindow))
                .applyNavigationBarAppearance();

        rootLayout = new FrameLayout(this);
        // Same warm background as the error panel and the WebView, so no contrasting flash shows
        // before the page paints.
        rootLayout.setBackgroundColor(Color.rgb(255, 245, 234));
        setContentView(rootLayout);
        ViewInsets.setListener(rootLayout, new
                BackoffConfig(7));

        // A 3 dp horizontal bar pinned to the top; at density 2.75 it becomes round(8.25) = 8 px
        // tall.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(3),
                Gravity.TOP);
        rootLayout.addView(progressBar, progressParams);

        // The error panel holds a title, the message set by showError and a retry button; it
        // starts GONE and fills the whole frame when shown.
        errorPanel = new LinearLayout(this);
        errorPanel.setOrientation(LinearLayout.VERTICAL);
        errorPanel.setGravity(Gravity.CENTER);
        errorPanel.setPadding(dpToPx(28), dpToPx(24), dpToPx(28), dpToPx(24));
        errorPanel.setBackgroundColor(Color.rgb(255, 245, 234));

        TextView title = new TextView(this);
        title.setText("Тёплый угол");
        title.setTextSize(30);
        title.setTextColor(0xFF6D4D37);
        errorPanel.addView(title);

        errorText = new TextView(this);
        errorText.setTextSize(17);
        errorText.setGravity(Gravity.CENTER);
        errorText.setPadding(0, dpToPx(20), 0, dpToPx(20));
        errorPanel.addView(errorText);

        Button retry = new Button(this);
        retry.setText("Попробовать снова");
        retry.setOnClickListener(new ActionClickListener(this));
        errorPanel.addView(retry);

        rootLayout.addView(errorPanel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        errorPanel.setVisibility(View.GONE);

        // On API 33 and later back gestures go through the registered dispatcher callback; older
        // releases reach handleBack through onBackPressed.
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatchers.register(
                    getOnBackInvokedDispatcher(),
                    new BackInvokeCallback(this));
        }

        setupWebView();
        // setupWebView has already shown an error when it leaves webView null, so navigation is
        // skipped.
        if (webView == null) {
            return;
        }

        // Start page priority: a "url" extra first; then the home page when there is no saved
        // state or restoreState returns null; otherwise the restored page is kept unless its URL
        // is not internal.
        String launchUrl = getIntent().getStringExtra("url");
        if (launchUrl != null) {
            navigateTo(UrlHelper.normalize(launchUrl));
        } else if (
                savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            navigateTo("https://homestay.example/");
        } else {
            currentUrl = webView.getUrl();
            if (!UrlHelper.isInternalUrl(currentUrl)) {
                navigateTo("https://homestay.example/");
            }
        }
    }

    public final void setupWebView() {
        // A failing WebView constructor leaves webView null and shows the update message instead
        // of crashing onCreate.
        try {
            webView = new
                    WebView(this);
        } catch (RuntimeException runtimeException) {
            showError("Не удалось открыть встроенный браузер. Обновите Android System WebView и перезапустите приложение.");
            return;
        }
        // The bridge needs the web message listener, so without it the new view is destroyed and
        // loading never starts.
        if (!WebFeatures
                .isSupported(
                        "WEB_MESSAGE_LISTENER")) {
            webView.destroy();
            webView = null;
            showError(
                    "Для безопасной работы приложения обновите Android System WebView или Chrome через Google Play.");
            return;
        }
        webView.setBackgroundColor(Color.rgb(255, 245, 234));
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.applyToWebView(webView);
        }
        // WebView timers are process-wide and onStop pauses them, so a newly created view resumes
        // them to avoid starting out paused.
        webView.resumeTimers();

        WebSettings settings = webView.getSettings();
        // Scripts and DOM storage are on for the site, file and content URLs are off, and plain
        // HTTP subresources on HTTPS pages are blocked.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Scripts cannot open windows by themselves, but multiple windows are supported, so
        // user-started window.open calls reach the chrome client.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setBuiltInZoomControls(false);
        // Appends a marker to the default user agent so the server can tell requests come from the
        // app.
        settings.setUserAgentString(settings.getUserAgentString() + " KakDomaNative/1");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.applyToSettings(settings);
        }
        WebView.setWebContentsDebuggingEnabled(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Cookies are accepted for the page itself, while third-party cookies are refused for this
        // view.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);

        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new MainChromeClient(
                1, this));
        webView.setDownloadListener(new DownloadStartListener(this));
        if (WebFeatures.isSupported(
                "DOCUMENT_START_SCRIPT")) {
            // Tags top-level pages with data-native-app="android" as early as possible.
            Set<String> origins = Collections.singleton("https://homestay.example");
            // The inner check throws UnsupportedOperationException if the feature constant reports
            // the API unavailable, even after the string check above passed.
            if (!webcompat.WebFeatures.DOCUMENT_START_SCRIPT.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewProviderAdapter adapter = WebViewProviders.getProvider(webView);
            String[] originArray = origins.toArray(new String[0]);
            // The script is registered only for the single origin in the set; the returned handle
            // is wrapped in a boundary proxy and not stored.
            BoundaryProxies.createProxy(ScriptHandlerBoundaryInterface.class,
                    adapter.provider.addDocumentStartJavaScript(
                            "if(window===window.top){const mark=()=>{if(document.documentElement){document.documentElement.dataset.nativeApp='android';return true}return false};if(!mark()){const o=new MutationObserver(()=>{if(mark())o.disconnect()});o.observe(document,{childList:true,subtree:true})}}",
                            originArray));
        }
        // ServiceWorkerController is a process-wide singleton, so this client sees service worker
        // requests from every WebView in the app.
        ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerInterceptor());
        if (WebFeatures.isSupported(
                "WEB_MESSAGE_LISTENER")) {
            // Page messages are accepted only from this one origin and pass through
            // MessageListenerWrapper and MessageListenerHandler to the TaskWrapper listener.
            Set<String> origins = Collections.singleton("https://homestay.example");
            TaskWrapper listener = new TaskWrapper(
                    13, this);
            if (!webcompat.WebFeatures.WEB_MESSAGE_LISTENER.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            WebViewProviderAdapter adapter = WebViewProviders.getProvider(webView);
            String[] originArray = origins.toArray(new String[0]);
            MessageListenerWrapper wrapper = new MessageListenerWrapper(0, listener);
            adapter.provider.addWebMessageListener(
                    "KakDomaNative",
                    originArray,
                    new MessageListenerHandler(wrapper));
        }

        // Inserted at index 0 so the WebView sits under the progress bar and error panel;
        // bringToFront keeps both above it.
        rootLayout.addView(
                webView,
                0,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar.bringToFront();
        errorPanel.bringToFront();
    }

    public final void closePopup() {
        // Removing the pending task first keeps it from firing after the popup is gone or when
        // none exists.
        uiHandler.removeCallbacks(timeoutTask);
        WebView candidate = popupWebView;
        if (candidate == null) {
            return;
        }
        // The field is cleared before destroy, so a nested call during destroy finds null and
        // returns.
        popupWebView = null;
        candidate.destroy();
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel; 28 dp at density 3 gives 84 px, and 3 dp at density 1.5
        // gives round(4.5) = 5.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void navigateTo(String url) {
        // Clears any failure state and hides the error panel before loading; callers must make
        // sure webView is not null.
        currentUrl = UrlHelper.normalize(url);
        loadFailed = false;
        errorPanel.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(currentUrl);
    }

    public final void handleBack() {
        // With history the page goes back and any error panel is hidden; without it,
        // moveTaskToBack(true) sends the task to the background instead of finishing the activity.
        if (webView != null
                && webView.canGoBack()) {
            errorPanel.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.goBack();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    public final void openExternal(String rawUrl) {
        // Links that fail the scheme checks are dropped without feedback.
        if (!isExternalAllowed(rawUrl)) {
            return;
        }
        // mailto opens a compose screen (SENDTO), tel opens the dialer without calling (DIAL), and
        // the https links that remain use VIEW.
        String action =
                rawUrl.startsWith("mailto:")
                        ? Intent.ACTION_SENDTO
                        : rawUrl.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW;
        // CATEGORY_BROWSABLE limits the targets to activities that accept browsable links; if none
        // exists, a toast is shown instead of a crash.
        try {
            startActivity(new Intent(action, Uri.parse(rawUrl))
                    .addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(
                    this,
                    "Не найдено приложение для этой ссылки",
                    Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isExternalAllowed(String rawUrl) {
        // Returns false for anything unparsable or without a scheme; scheme case is ignored.
        URI uri = UrlHelper.parse(rawUrl);
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        if (scheme.equals("https")) {
            // HTTPS needs a host, no user info, and either no port or 443; a link on port 8443 or
            // with user@ before the host is refused.
            return uri.getHost() != null
                    && uri.getRawUserInfo() == null
                    && (uri.getPort() == -1 || uri.getPort() == 443);
        }
        if (scheme.equals("tel")) {
            // The number part must be 3 to 32 digits or phone punctuation; "+7(900)123-45-67" has
            // 16 such characters and passes.
            return uri.getRawSchemeSpecificPart().matches("\\+?[0-9()#*+.-]{3,32}");
        }
        if (!scheme.equals("mailto")) {
            return false;
        }
        // Only the address before any "?" is checked as local@domain, while the whole raw URL is
        // refused if it holds an encoded CR or LF (%0d or %0a), so no line breaks reach the mail
        // app through the query.
        String address = uri.getSchemeSpecificPart().split("\\?", 2)[0];
        return address
                .matches("[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@[A-Za-z0-9.-]+")
                && !rawUrl.toLowerCase(Locale.ROOT).matches(".*%0[ad].*");
    }

    public final void handleNativeCall(String action, WebMessageSender callback) throws JSONException {
        // Every branch replies once, either at once with send(..., "result") or reportError, or
        // later through registerPush's listener; unknown actions get native-invalid-method.
        switch (action) {
            case "getInfo" -> {
                // deviceId falls back to "" when none is stored, and restoreSupported is true from
                // API 28.
                callback.send(new JSONObject()
                                .put("platform", "android")
                                .put("version", "1.1.0")
                                .put("deviceId", ((SharedPreferences) pushStorage.store).getString("device_id", ""))
                                .put("pushConfigured", isPushConfigured())
                                .put(
                                        "restoreSupported",
                                        Build.VERSION.SDK_INT >= 28),
                        "result");
            }
            case "getPushState" -> {
                // When push is configured, enabled and allowed, the token is fetched again without
                // persisting the choice; otherwise the stored state is returned as is.
                if (isPushConfigured()
                        && pushStorage.isPushEnabled()
                        && PushService.areNotificationsAllowed(this)) {
                    registerPush(callback, false);
                } else {
                    callback.send(getPushStateJson(), "result");
                }
            }
            case "enablePush" -> {
                // Order of checks: configured, no request already pending, the API 33 runtime
                // permission, app notifications allowed, then registration with the choice
                // persisted.
                if (!isPushConfigured()) {
                    callback.reportError("push-not-configured");
                } else if (pendingPushCallback != null) {
                    callback.reportError("push-request-pending");
                } else if (
                        Build.VERSION.SDK_INT >= 33
                                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                    // The callback is parked until onRequestPermissionsResult, and
                    // permission_asked is saved so getPushStateJson can later report "denied"
                    // instead of "prompt".
                    pendingPushCallback = callback;
                    ((SharedPreferences) pushStorage.store).edit().putBoolean("permission_asked", true).apply();
                    requestPermissions(
                            new String[] {Manifest.permission.POST_NOTIFICATIONS}, 101);
                } else if (!PushService.areNotificationsAllowed(this)) {
                    callback.reportError("push-permission-denied");
                } else {
                    registerPush(callback, true);
                }
            }
            case "disablePush" -> {
                // Bumped first so any callback created before this call is refused when it reaches
                // registerPush.
                pushGeneration++;
                if (pendingPushCallback != null) {
                    pendingPushCallback.reportError("push-cancelled");
                    pendingPushCallback = null;
                }
                ((SharedPreferences) pushStorage.store).edit().putBoolean("push_enabled", false).commit();
                pushStorage.setToken("");
                getSystemService(JobScheduler.class)
                        .cancel(1101);
                new NotificationManagerHelper(this).manager.cancelAll();
                if (isPushConfigured()) {
                    // Auto-init is turned off so the messaging library does not fetch a new token
                    // after the delete.
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    // Deletes the current registration token in the background.
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    if (messaging.tokenApi.isDisabled()) {
                        TaskResults.forException(new IllegalStateException("API disabled. Please use {@link #unregister()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
                    } else if (messaging.getTokenWithoutTriggeringSync() == null) {
                        TaskResults.forResult(null);
                    } else {
                        TaskSource source = new TaskSource();
                        Executors.newSingleThreadExecutor(new LabeledThreadFactory("Firebase-Messaging-Network-Io"))
                                .execute(new TokenTask(messaging, source, 1));
                    }
                }
                // The reply goes out right away and does not wait for the background token
                // deletion.
                callback.send(getPushStateJson(), "result");
            }
            default -> callback.reportError("native-invalid-method");
        }
    }

    public final JSONObject getPushStateJson() throws JSONException {
        // permission is "granted" when notifications are allowed; otherwise it is "denied" below
        // API 33, where there is no runtime prompt, or once the prompt has been asked, and
        // "prompt" only before the first request on API 33 and later.
        JSONObject state = new JSONObject()
                .put("configured", isPushConfigured())
                .put("enabled", pushStorage.isPushEnabled())
                .put(
                        "permission",
                        PushService.areNotificationsAllowed(this)
                                ? "granted"
                                : (Build.VERSION.SDK_INT < 33
                                        || ((SharedPreferences) pushStorage.store)
                                                .getBoolean("permission_asked", false))
                                        ? "denied"
                                        : "prompt")
                .put("deviceId", ((SharedPreferences) pushStorage.store).getString("device_id", ""))
                .put("deviceSecret", ((SharedPreferences) pushStorage.store).getString("device_secret", ""));
        // The token is included only when push is enabled, notifications are allowed and a
        // non-empty token is stored.
        if (pushStorage.isPushEnabled()
                && PushService.areNotificationsAllowed(this)
                && !pushStorage.getToken().isEmpty()) {
            state.put("token", pushStorage.getToken());
        }
        return state;
    }

    public static boolean
    isPushConfigured() {
        // True when at least one instance is registered in AppRegistry; the values are copied
        // under its lock before the check.
        synchronized (AppRegistry.lock) {
            return
                    !new ArrayList<>(AppRegistry.instances.values()).isEmpty();
        }
    }

    public final void
    registerPush(
            WebMessageSender callback, boolean persistChoice) {
        // disablePush increments pushGeneration, so a callback whose generation was taken before
        // the last disable no longer matches and is answered with push-cancelled instead of
        // turning push back on.
        if (callback.pushGeneration != pushGeneration) {
            callback.reportError("push-cancelled");
            return;
        }
        // Only an explicit enable persists the choice: push_enabled is committed synchronously,
        // the sync attempt counter resets to 0 and auto-init is turned on.
        if (persistChoice) {
            ((SharedPreferences) pushStorage.store).edit().putBoolean("push_enabled", true).commit();
            ((SharedPreferences) pushStorage.store).edit().putInt("sync_attempts", 0).apply();
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
        // Requests the registration token on the messaging executor.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        PendingTask tokenTask;
        // When the token API is disabled the task fails at once, and the listener still receives
        // that failure.
        if (messaging.tokenApi.isDisabled()) {
            tokenTask = TaskResults.forException(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
        } else {
            TaskSource source = new TaskSource();
            messaging.initExecutor.execute(new TokenTask(messaging, source, 0));
            tokenTask = source.task;
        }
        PushTokenListener listener = new
                PushTokenListener(
                        this,
                        callback,
                        persistChoice);
        // Result is delivered on the main thread; the listener is released when this activity stops.
        CompleteListenerEntry entry = new CompleteListenerEntry(TaskExecutors.mainThread, listener);
        tokenTask.listenerQueue.add(entry);
        LifecycleHost host = LifecycleHosts.forActivity(this);
        StopCallback stopCallback;
        // The host is locked so only one StopCallback is looked up or created for this activity.
        synchronized (host) {
            stopCallback = (StopCallback) host.getCallback(StopCallback.class, "TaskOnStopCallback");
            if (stopCallback == null) {
                stopCallback = new StopCallback(host);
            }
        }
        ArrayList stopListeners = stopCallback.listeners;
        synchronized (stopListeners) {
            // A weak reference lets the entry be collected without the stop callback holding it.
            stopListeners.add(new WeakReference(entry));
        }
        // Covers a task that finished before the entry was queued, so the listener is still
        // called.
        tokenTask.flushIfComplete();
    }

    public final void showError(String message) {
        errorText.setText(message);
        progressBar.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        if (webView != null) {
            // INVISIBLE keeps the view's layout while the error panel covers it; the null check
            // covers errors shown before the view exists.
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the file chooser; results for other codes, or with no waiting callback,
        // are ignored.
        if (requestCode == 100 && filePathCallback != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    // A multi-pick keeps at most the first 10 items and only content URIs; of 12
                    // picks the last 2 are never read, and a file: URI among the first 10 is
                    // dropped.
                    for (int index = 0;
                         index < Math.min(
                                 10, data.getClipData().getItemCount());
                         index++) {
                        Uri uri = data.getClipData().getItemAt(index).getUri();
                        if (uri != null
                                && ContentResolver.SCHEME_CONTENT
                                .equals(uri.getScheme())) {
                            uris.add(uri);
                        }
                    }
                } else if (
                        data.getData() != null
                                && ContentResolver.SCHEME_CONTENT
                                .equals(data.getData().getScheme())) {
                    uris.add(data.getData());
                }
            }
            // An empty list is sent as null, which the WebView takes as a cancelled chooser.
            filePathCallback.onReceiveValue(
                    uris.isEmpty() ? null : uris.toArray(new Uri[0]));
            filePathCallback = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && pendingPushCallback != null) {
            WebMessageSender callback = pendingPushCallback;
            // Cleared before registering so a later enablePush is not refused as pending.
            pendingPushCallback = null;
            // Besides the granted result, notifications must be allowed for the app, because a
            // granted permission can coexist with notifications turned off in settings.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && PushService.areNotificationsAllowed(this)) {
                registerPush(callback, true);
            } else {
                callback.reportError("push-permission-denied");
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the URL is not loaded if the
        // view was never created.
        setIntent(intent);
        String launchUrl = intent.getStringExtra("url");
        if (launchUrl != null && webView != null) {
            navigateTo(UrlHelper.normalize(launchUrl));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            // Undoes the process-wide pauseTimers from onStop.
            webView.resumeTimers();
            webView.onResume();
        }
        // Schedules a token sync on each resume while push is enabled.
        if (pushStorage != null && pushStorage.isPushEnabled()) {
            TokenSyncJob.scheduleSync(this);
        }
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        // Writes cookies to persistent storage so the session is kept if the process is killed in
        // the background.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // The WebView's history goes into the bundle that onCreate passes to restoreState.
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        // Popups are never kept across a stop; timers pause for every WebView in the process.
        closePopup();
        if (webView != null) {
            webView.pauseTimers();
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Bumped first so async results that arrive during teardown can see the page is gone.
        ++pageGeneration;
        if (restoreHandler != null) {
            // Invalidates the running request and cancels its pending signal.
            restoreHandler.generation += 1L;
            ((core.CredentialRequestHelper) restoreHandler.delegate).active = false;
            CancellationHolder holder = (CancellationHolder) ((core.CredentialRequestHelper) restoreHandler.delegate).signalHolder;
            CancellationSignal signal = (CancellationSignal) holder.signal;
            holder.signal = null;
            if (signal != null) {
                signal.cancel();
            }
            restoreHandler = null;
        }
        closePopup();
        // Answering null releases the WebView's chooser request instead of leaving it waiting; the
        // pending push callback is dropped without a reply.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        pendingPushCallback = null;
        if (webView != null) {
            // The view is detached, stopped and given an empty client with no chrome client or
            // download listener before destroy, so no late callback reaches this activity.
            rootLayout.removeView(webView);
            webView.stopLoading();
            webView.setWebViewClient(new
                    WebViewClient());
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // Returns an empty 403 response for static.rocket.new hosts, or null to load normally.
    public static WebResourceResponse interceptRequest(String rawUrl) {
        URI uri = UrlHelper.parse(rawUrl);
        String host = uri == null ? null : uri.getHost();
        // Hosts are matched exactly or by subdomain suffix, ignoring case; unparsable URLs and
        // URLs without a host return null.
        if (host != null
                && (host.equalsIgnoreCase("static.rocket.new")
                        || host.toLowerCase(Locale.ROOT)
                                .endsWith(".static.rocket.new"))) {
            return new WebResourceResponse(
                    "text/plain",
                    "UTF-8",
                    403,
                    "Blocked",
                    Collections.emptyMap(),
                    new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

}
