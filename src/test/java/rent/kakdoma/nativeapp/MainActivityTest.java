/*
 * Tests MainActivity's WebView shell under Robolectric. Each test starts from a freshly set-up
 * activity on the home page, then drives the WebViewClient and WebChromeClient callbacks directly.
 * It checks what follows: loads, the progress and error views, back handling, external intents,
 * popups, file choosing, blocked hosts, saved state and the URL helpers.
 */
package rent.kakdoma.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static util.UrlHelper.*;

import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.WindowInsets;
import android.webkit.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "https://homestay.example/", X = "https://x.test/";
    /**
     * Field initialisers build and set up a fresh activity per test with no url extra, so it
     * starts on HOME.
     */
    ActivityController<MainActivity> ctl = build(null).setup();
    MainActivity a = ctl.get();
    WebView w = a.webView;
    Object got;

    static ActivityController<MainActivity> build(String url) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url));
    }

    static String loaded(MainActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    static WebViewClient client(WebView w) {
        return shadowOf(w).getWebViewClient();
    }

    /**
     * The proxy answers getUrl with the parsed URL and returns true for every other method, so the
     * request reads as a main-frame, user-gesture request.
     */
    WebResourceRequest req(String url) {
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {WebResourceRequest.class}, (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : true);
    }

    @Test
    public void start() {
        assertEquals(HOME, loaded(a));
        assertTrue(w.getSettings().getUserAgentString().endsWith(" KakDomaNative/1")
                && a.progressBar.isShown() && !a.errorPanel.isShown());
        assertEquals(24, a.getWindow().getInsetsController().getSystemBarsAppearance());
        // Insets of 1, 2, 3 and 4 for the system bars must turn into root padding; the bottom
        // inset of 4 becomes paddingBottom.
        a.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), android.graphics.Insets.of(1, 2, 3, 4)).build());
        assertEquals(4, a.rootLayout.getPaddingBottom());
        assertEquals(HOME + "s", loaded(build(HOME + "s").setup().get()));
        // A new intent pointing outside the site is not loaded; the page stays on HOME.
        a.onNewIntent(new Intent().putExtra("url", X));
        assertEquals(HOME, loaded(a));
    }

    @Test
    public void pageFeedback() {
        WebViewClient c = client(w);
        c.onPageStarted(w, HOME + "a", null);
        c.onPageFinished(w, HOME + "a");
        assertFalse(a.progressBar.isShown());
        // A 503 for the main URL shows the error panel; its third child acts as retry and reloads
        // the last started page.
        c.onReceivedHttpError(w, req(HOME), new WebResourceResponse(null, null, 503, "x", null, null));
        assertTrue(a.errorText.isShown());
        a.errorPanel.getChildAt(2).performClick();
        assertEquals(HOME + "a", loaded(a));
        // Starting an external URL leaves the error panel up, and a render-process crash destroys
        // the WebView; retry then reloads the last internal page.
        c.onPageStarted(w, X, null);
        assertTrue(a.errorPanel.isShown());
        c.onRenderProcessGone(w, null);
        a.errorPanel.getChildAt(2).performClick();
        assertTrue(shadowOf(w).wasDestroyCalled() && loaded(a).equals(HOME + "a"));
    }

    @Test
    public void back() {
        // Turning on the back-invoked callback before building a new activity makes it register a
        // BackInvokeCallback; with history, back goes back in the WebView, and the callback moves
        // the task to the back.
        a.getApplicationInfo().setEnableOnBackInvokedCallback(true);
        w = (a = build(null).setup().get()).webView;
        shadowOf(w).pushEntryToHistory(HOME);
        shadowOf(w).pushEntryToHistory(X);
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        ((app.shell.BackInvokeCallback) a.getWindow().getDecorView().getViewRootImpl()
                .getOnBackInvokedDispatcher().getTopCallback()).onBackInvoked();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void leavingTheApp() {
        assertTrue(client(w).shouldOverrideUrlLoading(w, req(X)));
        // Only some of these URLs start an activity: the :443 https URL, tel:+7(4)1 and the mailto
        // with a query. Plain http, user info, port 8443, tel:1, tel:1%20 and the encoded mailto
        // start nothing.
        for (String u : new String[] {"https://x.test:443/", "tel:+7(4)1", "mailto:a@b.c?s=x", "http://x.test/",
                "https://u@x.test/", "https://x.test:8443/", "tel:1", "tel:1%20", "mailto:a@b%0A"}) {
            shadowOf(w).getDownloadListener().onDownloadStart(u, null, null, null, 0);
        }
        String out = "";
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // Index 22 is the first letter after the android.intent.action. prefix, giving S, D or
            // V; a space marks the BROWSABLE category.
            out += i.getAction().charAt(22) + (i.hasCategory(Intent.CATEGORY_BROWSABLE) ? " " : "!") + i.getData() + ",";
        }
        // The last entry is from the X override above; the order shows activities are read back
        // newest first.
        assertEquals("S mailto:a@b.c?s=x,D tel:+7(4)1,V https://x.test:443/,V https://x.test/,", out);
        // With activity checking on, nothing resolves, so openExternal must show a toast rather
        // than crash.
        shadowOf(a.getApplication()).checkActivities(true);
        a.openExternal(X);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    WebView popup() {
        // Hands onCreateWindow a WebViewTransport message on the activity's handler, with the
        // user-gesture flag set, so a popup WebView gets created.
        Message m = Message.obtain(a.uiHandler, 0, w.new WebViewTransport());
        shadowOf(w).getWebChromeClient().onCreateWindow(w, false, true, m);
        return a.popupWebView;
    }

    @Test
    public void popups() {
        // Without a user gesture, a window request is refused.
        assertFalse(shadowOf(w).getWebChromeClient().onCreateWindow(w, false, false, null));
        WebView p = popup();
        // A popup that navigates to an internal URL is destroyed, and the main WebView loads that
        // URL instead.
        client(p).shouldOverrideUrlLoading(p, req(HOME + "p"));
        assertTrue(shadowOf(p).wasDestroyCalled() && loaded(a).equals(HOME + "p"));
        popup();
        // An idle popup is dropped once 15 seconds pass on the main looper.
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(a.popupWebView);
        p = popup();
        client(p).onRenderProcessGone(p, null);
        assertTrue(shadowOf(p).wasDestroyCalled() && a.popupWebView == null);
    }

    void choose(WebView view) {
        got = "";
        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE; the callback stores the chosen URIs in
        // got.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> got = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return 1; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    @Test
    public void fileUpload() {
        choose(w);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(i.getAction().endsWith("OPEN_DOCUMENT") && i.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                && i.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length == 5);
        // Request code 100 with result -1 (RESULT_OK) and one data URI delivers an array of one.
        a.onActivityResult(100, -1, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(1, ((Uri[]) got).length);
        choose(w);
        // Destroying the activity with a chooser still open answers it with null.
        ctl.pause().stop().destroy();
        assertNull(got);
        shadowOf(a.getApplication()).checkActivities(true);
        // When no picker activity resolves, the callback gets null and a toast is shown.
        choose(build(null).setup().get().webView);
        assertTrue(got == null && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void blockedHost() throws Exception {
        // Hosts under static.rocket.new get an empty 403 both in the page and through the
        // service-worker client, while rocket.new itself loads normally (null).
        WebResourceResponse r = client(w).shouldInterceptRequest(w, req("https://a.static.rocket.new/"));
        assertTrue(r.getStatusCode() == 403 && r.getData().read() == -1);
        assertEquals(403, ShadowServiceWorkerController.client.shouldInterceptRequest(req("https://static.rocket.new/")).getStatusCode());
        assertNull(client(w).shouldInterceptRequest(w, req("https://rocket.new/")));
    }

    @Test
    public void lifecycle() {
        shadowOf(w).pushEntryToHistory(HOME + "r");
        Bundle state = new Bundle();
        // Saved state carries the last history URL, so an activity rebuilt from that bundle
        // resumes on it.
        ctl.pause().stop().saveInstanceState(state).destroy();
        assertTrue(shadowOf(w).wasOnPauseCalled() && shadowOf(w).wasDestroyCalled() && w.getParent() == null);
        assertEquals(HOME + "r", build(null).setup(state).get().currentUrl);
    }

    @Test
    public void urlRules() {
        String out = "";
        for (String u : new String[] {HOME + "c", "/a?b", null, "a b",
                "http://homestay.example/", "https://homestay.example:80/", "https://u@homestay.example/", "//x.test/"}) {
            // substring(24) strips the 24-character origin prefix, leaving only the path of the
            // normalised URL. Only HOME+"c" counts as internal, and every other input normalises
            // back to the home path.
            out += (isInternalUrl(u) ? "+" : "-") + normalize(u).substring(24) + " ";
        }
        assertEquals("+/c -/a?b -/ -/ -/ -/ -/ -/ ", out);
    }
}
