/*
 * Bridges restore-credential requests from a web message port to the Android credential provider,
 * and keeps their progress in a private SharedPreferences file. The class plays two roles. An
 * instance built from an Activity owns the preferences and a CredentialRequestHelper, and
 * handleRequest dispatches each method. An instance built by the second constructor is the
 * per-request callback: it holds the owner, the port, a copy of the owner's generation and whether
 * the request was a create. onResponse drops a response if clearRestore has run since the request
 * began; otherwise a create response arms pendingCommit, and the page then calls commitRestore to
 * store the session and lift the dirty flag.
 */
package app.shell;

import bridge.NotificationParser;
import callbacks.ErrorCallback;
import compat.ContextCompat;
import core.CredentialRequestHelper;
import credentials.ClearCredentialStateRequest;
import credentials.CredentialProvider;
import credentials.CredentialProviderFactory;
import credentials.GetCredentialRequest;
import credentials.GetRestoreCredentialOption;
import exceptions.ClearCredentialProviderConfigurationException;
import exceptions.GetCredentialProviderConfigurationException;
import manager.CredentialManagerHolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialRestoreHandler implements RestoreOperations {
    /**
     * In the owner role this holds the CredentialRequestHelper; in the callback role it holds the
     * NotificationParser port, which is what forwardError and onResponse cast it to.
     */
    public final Object delegate;
    /**
     * For the owner this is the SharedPreferences named restore_state; for a callback it is the
     * owning handler, which onResponse casts it to.
     */
    public final Object state;
    /**
     * On the owner this counts clearRestore calls; on a callback it is the owner's count when the
     * request began, so a later clear makes the two differ.
     */
    public long generation;
    /**
     * On the owner this is true only between a create response reaching onResponse and a
     * successful commitRestore; on a callback it records whether the request is a create.
     */
    public boolean pendingCommit;

    public CredentialRestoreHandler(Activity activity) {
        delegate = new CredentialRequestHelper(activity);
        state = activity.getSharedPreferences("restore_state", Context.MODE_PRIVATE);
    }

    @Override public void forwardError(String error) { ((NotificationParser) delegate).reportError(error); }

    public void handleRequest(String method, JSONObject request, NotificationParser port) throws JSONException {
        WebMessageSender sender = (WebMessageSender) port.sender;
        SharedPreferences preferences = (SharedPreferences) state;
        // restoreState is answered before the API level check, so the page can learn about support
        // on any device. Missing keys read as false, 0 and an empty session.
        if (method.equals("restoreState")) {
            sender.send(new JSONObject().put("supported", Build.VERSION.SDK_INT >= 28)
                .put("dirty", preferences.getBoolean("dirty", false))
                .put("attempted", preferences.getBoolean("attempted", false))
                .put("registeredAt", preferences.getLong("registered_at", 0))
                .put("session", preferences.getString("session", "")), "result");
            return;
        }
        // Every method other than restoreState needs API 28 or higher.
        if (Build.VERSION.SDK_INT < 28) {
            port.reportError("restore-unsupported");
            return;
        }
        if (method.equals("commitRestore")) {
            String session = request.optString("session");
            // A commit is accepted only after a create response, and only for a 36-character
            // string of hex digits and hyphens, such as 123e4567-e89b-12d3-a456-426614174000.
            if (!pendingCommit || !session.matches("[0-9a-fA-F-]{36}")) {
                port.reportError("restore-invalid-commit");
                return;
            }
            // commit() writes synchronously and returns false on failure; pendingCommit then stays
            // set, so the same commit can be sent again.
            if (!preferences.edit().putBoolean("dirty", false).putString("session", session)
                    .putLong("registered_at", System.currentTimeMillis()).commit()) {
                port.reportError("restore-storage-failed");
                return;
            }
            pendingCommit = false;
            sender.send(new JSONObject(), "result");
            return;
        }
        if (method.equals("clearRestore")) {
            // Bumping the generation makes every response still in flight from an earlier request
            // report restore-cancelled in onResponse.
            generation++;
            pendingCommit = false;
            // The state is marked dirty and attempted, and the session is dropped, before the
            // provider is asked. A clear that fails or never returns therefore still stops
            // createRestore and getRestore at the dirty check below.
            if (!preferences.edit().putBoolean("dirty", true)
                    .putBoolean("attempted", true)
                    .remove("session")
                    .remove("registered_at")
                    .commit()) {
                port.reportError("restore-storage-failed");
                return;
            }
            ErrorCallback callback = new ErrorCallback(this, port, 16, false);
            CancellationSignal signal = ((CredentialRequestHelper) delegate).createSignal(callback);
            // A null signal ends the request here, with nothing sent by this method.
            if (signal == null) {
                return;
            }
            try {
                ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
                Activity activity = (Activity) ((CredentialRequestHelper) delegate).activity;
                Executor executor = ContextCompat.getMainExecutor(activity);
                CredentialRequestHelper providerCallback = new CredentialRequestHelper((CredentialRequestHelper) delegate, signal,
                        callback, 9, (byte) 0);
                Activity context = (Activity) ((CredentialManagerHolder) ((CredentialRequestHelper) delegate).holder).context;
                CredentialProvider provider = CredentialProviderFactory.getBestAvailableProvider(
                        new CredentialProviderFactory(context), "androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL");
                // With no provider for the clear type, the configuration exception goes through
                // the same callback a provider would use.
                if (provider == null) {
                    providerCallback.onError(new ClearCredentialProviderConfigurationException());
                    return;
                }
                provider.onClearCredential(clearRequest, signal, executor, providerCallback);
            } catch (RuntimeException error) {
                if (((CredentialRequestHelper) delegate).shouldReport(signal)) {
                    callback.forwardError("restore-clear-unavailable");
                }
            }
            return;
        }
        // The dirty check comes before method validation, so while dirty is set even an unknown
        // method gets restore-clear-required.
        if (preferences.getBoolean("dirty", false)) {
            port.reportError("restore-clear-required");
            return;
        }
        boolean creating = method.equals("createRestore");
        if (!creating && !method.equals("getRestore")) {
            port.reportError("restore-invalid-method");
            return;
        }
        // getRestore runs at most once per stored state; attempted is set by any create or get and
        // by clearRestore.
        if (!creating && preferences.getBoolean("attempted", false)) {
            port.reportError("restore-already-attempted");
            return;
        }
        // A create needs an empty stored session, so after a commit the page must clear first.
        if (creating && !preferences.getString("session", "").isEmpty()) {
            port.reportError("restore-clear-required");
            return;
        }
        // attempted is stored before the request runs, so a later failure still counts as the
        // attempt. A create also sets dirty, and in this class only commitRestore resets it.
        if (!preferences.edit().putBoolean("attempted", true).putBoolean("dirty", creating).commit()) {
            port.reportError("restore-storage-failed");
            return;
        }
        // The generation is copied now so onResponse can tell whether a clear happened while the
        // provider was working.
        long generation = this.generation;
        CredentialRestoreHandler callback = new CredentialRestoreHandler(this, generation, port, creating);
        // getJSONObject throws JSONException when options is absent or not an object, and that
        // exception leaves handleRequest.
        String options = request.getJSONObject("options").toString();
        if (creating) {
            try { CredentialRequestHelper.validateOptions(options, true); }
            catch (Exception ignored) { callback.forwardError("restore-invalid-options"); return; }
            CancellationSignal signal = ((CredentialRequestHelper) delegate).createSignal(callback);
            if (signal == null) return;
            ((CredentialRequestHelper) delegate).startCreate(options, true, signal, callback);
            return;
        }
        try { CredentialRequestHelper.validateOptions(options, false); }
        catch (Exception ignored) { callback.forwardError("restore-invalid-options"); return; }
        CancellationSignal signal = ((CredentialRequestHelper) delegate).createSignal(callback);
        if (signal == null) return;
        try {
            Bundle credentialData = new Bundle();
            credentialData.putString("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_REQUEST", options);
            Bundle candidateQueryData = new Bundle();
            GetRestoreCredentialOption restoreOption = new GetRestoreCredentialOption(credentialData, candidateQueryData);
            // These checks throw IllegalArgumentException, a RuntimeException, so an empty or
            // unparsable options string ends in restore-get-unavailable at the catch below.
            if (options.length() == 0) {
                throw new IllegalArgumentException("requestJson must not be empty, and must be a valid JSON");
            }
            try {
                new JSONObject(options);
            } catch (Exception invalid) {
                throw new IllegalArgumentException("requestJson must not be empty, and must be a valid JSON");
            }
            // The get request carries the restore option as its only option.
            List restoreOptions = Collections.singletonList(restoreOption);
            GetCredentialRequest batch = new GetCredentialRequest(restoreOptions);
            Activity activity = (Activity) ((CredentialRequestHelper) delegate).activity;
            Executor executor = ContextCompat.getMainExecutor(activity);
            CredentialRequestHelper providerCallback = new CredentialRequestHelper((CredentialRequestHelper) delegate, signal,
                    callback, 8, (byte) 0);
            CredentialProvider provider = CredentialProviderFactory.getBestAvailableProvider(
                    new CredentialProviderFactory(activity), batch);
            // As with clear, a missing provider is passed to the provider callback as a
            // configuration exception.
            if (provider == null) {
                providerCallback.onError(new GetCredentialProviderConfigurationException(
                        "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                        3));
                return;
            }
            provider.onGetCredential(activity, batch, signal, executor, providerCallback);
        } catch (RuntimeException error) {
            if (((CredentialRequestHelper) delegate).shouldReport(signal)) {
                callback.forwardError("restore-get-unavailable");
            }
        }
    }

    /**
     * Called on a callback instance. For example, a create started at generation 2 whose owner has
     * since been cleared to 3 reports restore-cancelled and leaves the owner's pendingCommit
     * untouched.
     */
    public void onResponse(String json, boolean restored) {
        CredentialRestoreHandler owner = (CredentialRestoreHandler) state;
        // A clear issued after this request started makes its response stale.
        if (generation != owner.generation) {
            ((NotificationParser) delegate).reportError("restore-cancelled");
            return;
        }
        // A create response arms the commit and a get response disarms any earlier one. This
        // happens before the send, so it holds even if the response JSON fails to parse.
        owner.pendingCommit = pendingCommit;
        try {
            ((WebMessageSender) ((NotificationParser) delegate).sender).send(new JSONObject()
                .put("response", new JSONObject(json)).put("cloudBackup", restored), "result");
        } catch (Exception ignored) {
            ((NotificationParser) delegate).reportError("restore-invalid-response");
        }
    }

    /**
     * Builds the per-request callback, with each field taking its callback meaning.
     */
    public CredentialRestoreHandler(CredentialRestoreHandler owner, long generation, NotificationParser port, boolean pendingCommit) {
        this.state = owner;
        this.generation = generation;
        this.delegate = port;
        this.pendingCommit = pendingCommit;
    }
}
