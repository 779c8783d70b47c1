/*
 * Resolves a feature name through webcompat.WebFeatures.valueOf and asks the matching entry
 * whether it is supported.
 */
package features;

/** Looks a WebView feature up by its name in webcompat.WebFeatures. */
public final class WebFeatures {

    private WebFeatures() {
    }

    public static boolean isSupported(String name) {
        return webcompat.WebFeatures.valueOf(name).isSupported();
    }
}
