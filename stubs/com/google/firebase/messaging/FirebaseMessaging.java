// Stands in for Firebase Messaging's FirebaseMessaging (the push service client): the device's
// registration token, minted here at random on first request instead of by the push service.
package com.google.firebase.messaging;

import core.AppRegistry;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    public final TokenApi tokenApi = new TokenApi();
    // The executor token requests run on.
    public final ExecutorService initExecutor = Executors.newSingleThreadExecutor();
    public volatile boolean autoInitEnabled;
    private String token;

    // The instance the messaging init registered, or null when none is.
    public static FirebaseMessaging getInstance() {
        // Gives null when nothing is registered, where the library's getInstance throws
        // IllegalStateException because the default FirebaseApp is missing.
        synchronized (AppRegistry.lock) {
            return (FirebaseMessaging) AppRegistry.instances.get("[DEFAULT]");
        }
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only sets the flag; the library also persists the setting across restarts.
        autoInitEnabled = enabled;
    }

    // The current token, or null before the first request and after a delete.
    public synchronized String getTokenWithoutTriggeringSync() {
        return token;
    }

    public synchronized String blockingGetToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void blockingDeleteToken() {
        token = null;
    }

    // Stands in for the library's manifest settings of the token API.
    public static final class TokenApi {
        // True when the manifest turns the token API off; this app's manifest does not.
        public boolean isDisabled() {
            return false;
        }
    }
}
