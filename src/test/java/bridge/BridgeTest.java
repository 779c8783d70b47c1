/*
 * Drives the page-to-native message bridge end to end through the glue's test provider. Each
 * request is posted as if it came from the site, the main looper runs, and the newest reply is
 * read back as JSON. The tests cover getInfo, refused methods, replies dropped after navigation,
 * the provider cache and the feature gates. They also cover TypedData and lazy creation of the
 * restore handler.
 */
package bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.shell.WebMessageSender;
import app.webview.TypedData;
import app.webview.WebViewProviders;
import com.google.firebase.provider.FirebaseInitProvider;
import java.util.ArrayList;
import java.util.List;
import org.chromium.support_lib_glue.SupportLibProviderFactory;
import org.chromium.support_lib_glue.SupportLibWebViewProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rent.kakdoma.nativeapp.MainActivity;
import webcompat.JsReplyProxy;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    static final String SITE = "https://homestay.example";

    /**
     * Posts from SITE, then idles the main looper so that replies queued for it get delivered;
     * only the last reply is parsed, so each call expects exactly one new reply.
     */
    static JSONObject ask(MainActivity a, String request) throws Exception {
        SupportLibWebViewProvider p = SupportLibWebViewProvider.of(a.webView);
        p.postMessage(SITE, request);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(p.replies.get(p.replies.size() - 1));
    }

    @Test
    public void getInfoEndToEnd() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SupportLibWebViewProvider p = SupportLibWebViewProvider.of(a.webView);
        // Checks that the bridge listener and the document-start script are both registered with
        // exactly one allowed origin, the site.
        assertArrayEquals(new String[] {SITE}, p.listeners.get("KakDomaNative"));
        assertArrayEquals(new String[] {SITE}, p.scripts.values().iterator().next());
        JSONObject r = ask(a, "{\"id\":\"1\",\"method\":\"getInfo\"}");
        assertEquals("1", r.getString("id"));
        JSONObject info = r.getJSONObject("result");
        assertEquals("android", info.getString("platform"));
        assertEquals("1.1.0", info.getString("version"));
        // The reported deviceId must equal the one persisted in the native_device preferences.
        assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("native_device", Context.MODE_PRIVATE)
                .getString("device_id", null), info.getString("deviceId"));
        assertTrue(info.getBoolean("pushConfigured") && info.getBoolean("restoreSupported"));
    }

    @Test
    public void invalidMethodAndStalePage() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("{\"id\":\"2\",\"error\":\"native-invalid-method\"}",
                ask(a, "{\"id\":\"2\",\"method\":\"eval\"}").toString());
        List<String> out = new ArrayList<>();
        // The sender captures the page generation at creation; the onPageStarted below moves the
        // page on, so this sender's later send must be dropped.
        WebMessageSender older = new WebMessageSender(a, "3", new JsReplyProxy(out::add), a.pageGeneration);
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, SITE + "/next", null);
        older.send("late", "result");
        WebMessageSender current = new WebMessageSender(a, "4", new JsReplyProxy(out::add), a.pageGeneration);
        // A loadUrl also makes the just-captured generation stale, so both late sends leave out
        // empty.
        a.webView.loadUrl("https://other.example/");
        current.send("late", "result");
        assertTrue(out.isEmpty());
    }

    @Test
    public void providerCacheTypedDataAndRestoreRouting() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(WebViewProviders.getProvider(a.webView), WebViewProviders.getProvider(a.webView));
        // FEATURES is a shared static list, so removals here are undone in finally to keep other
        // tests from seeing a shrunken feature set.
        List<String> features = SupportLibProviderFactory.FEATURES;
        features.remove("PROVIDER_CACHE");
        try {
            // Without PROVIDER_CACHE, each lookup yields a fresh provider rather than the cached
            // one asserted above.
            assertNotSame(WebViewProviders.getProvider(a.webView), WebViewProviders.getProvider(a.webView));
            features.remove("WEB_MESSAGE_LISTENER");
            // Without WEB_MESSAGE_LISTENER, a freshly built activity leaves webView null.
            assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().webView);
        } finally {
            features.add("PROVIDER_CACHE");
            features.add("WEB_MESSAGE_LISTENER");
        }
        assertEquals("x", new TypedData("x").getString());
        // Data built from bytes refuses getString with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TypedData(new byte[1]).getString());

        // The restore handler is created only on the first restoreState request and is reused by
        // later ones.
        assertNull(a.restoreHandler);
        assertTrue(ask(a, "{\"id\":\"5\",\"method\":\"restoreState\"}").getJSONObject("result").getBoolean("supported"));
        Object first = a.restoreHandler;
        ask(a, "{\"id\":\"6\",\"method\":\"restoreState\"}");
        assertNotNull(first);
        assertSame(first, a.restoreHandler);
    }
}
