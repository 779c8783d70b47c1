/*
 * Judges whether a URL is the site's own and maps any input to one. parse gives null for null or
 * malformed text, and normalize resolves relative input against HOME before the same check,
 * otherwise returning HOME.
 */
package util;

import java.net.URI;
import java.net.URISyntaxException;

/** The app's URL rules: what counts as the site's own page, and where other input leads. */
public final class UrlHelper {

    public static final String HOME = "https://homestay.example/";

    private UrlHelper() {
    }

    // Null when the text is null or not a valid URI.
    public static URI parse(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    // https on homestay.example only, without user info and with no port or port 443.
    public static boolean isInternalUrl(String url) {
        URI uri = parse(url);
        return uri != null
                && "https".equalsIgnoreCase(uri.getScheme())
                && "homestay.example".equalsIgnoreCase(uri.getHost())
                && uri.getRawUserInfo() == null
                && (uri.getPort() == -1 || uri.getPort() == 443);
    }

    // An internal URL as is, a path resolved against the home page; anything else is the home page.
    public static String normalize(String url) {
        URI uri = parse(url);
        if (uri == null) {
            return HOME;
        }
        // Checking after resolving sends //other.host/x, which resolves to https on that host,
        // back to HOME; rooms/5 becomes HOME followed by rooms/5.
        String resolved = uri.isAbsolute() ? url : URI.create(HOME).resolve(uri).toString();
        return isInternalUrl(resolved) ? resolved : HOME;
    }
}
