/*
 * Reports a WebView feature as supported when its constant name appears in the factory's feature
 * array, which is checked again on every call.
 */
package webcompat;

import java.util.Arrays;

/** WebView features; each is supported when the factory lists its name. */
public enum WebFeatures {
    DOCUMENT_START_SCRIPT,
    WEB_MESSAGE_LISTENER,
    REPLY_POST_MESSAGE,
    PROVIDER_CACHE;

    public boolean isSupported() {
        return Arrays.asList(ProviderFactoryHolder.FACTORY.getSupportedFeatures()).contains(name());
    }
}
