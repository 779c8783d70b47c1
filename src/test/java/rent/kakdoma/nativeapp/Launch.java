/*
 * Starts MainActivity under Robolectric as a manual run and prints what the user would see. It
 * reports whether the error panel or the page shows, the last loaded URL, and which bridge
 * listeners and page scripts allow the site's origin.
 */
package rent.kakdoma.nativeapp;

import android.content.Intent;
import java.util.List;
import org.chromium.support_lib_glue.SupportLibWebViewProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// Start: mvn -q test -Dtest=Launch [-Durl=...]
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        // When the url property is not set the extra is null, and the activity then falls back to
        // its home page.
        Intent intent = new Intent().putExtra("url", System.getProperty("url"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println(a.errorPanel.isShown() ? "Error panel: " + a.errorText.getText() : "Page shows");
        if (a.webView != null) {
            System.out.println("URL loaded: " + Shadows.shadowOf(a.webView).getLastLoadedUrl());
            SupportLibWebViewProvider p = SupportLibWebViewProvider.of(a.webView);
            String site = "https://homestay.example";
            // Prints a listener's name only when its allowed-origin array contains the site; other
            // entries print an empty string.
            p.listeners.forEach((k, v) -> System.out.print(List.of(v).contains(site) ? "Bridge: " + k + "\n" : ""));
            p.scripts.forEach((k, v) -> System.out.print(List.of(v).contains(site) ? "Page script: " + k + "\n" : ""));
        }
    }
}
