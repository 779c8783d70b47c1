/*
 * Coordinates restore credential requests with the provider. The helper built from an Activity
 * owns a CancellationHolder: createSignal claims its single slot for a new request, and
 * shouldReport frees it when the matching outcome arrives, so stale outcomes are dropped.
 * Per-request helpers act as the provider callback. They check with their owner, send a result to
 * ErrorCallback for a clear or to CredentialRestoreHandler otherwise, and turn errors into codes.
 */
package core;

import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;

import app.shell.CredentialRestoreHandler;
import app.shell.RestoreOperations;
import callbacks.ErrorCallback;
import compat.CancellationHolder;
import compat.ContextCompat;
import credentials.CredentialProvider;
import credentials.CredentialProviderFactory;
import exceptions.ClearCredentialProviderConfigurationException;
import exceptions.GetCredentialProviderConfigurationException;
import manager.CredentialManagerHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from an Activity, it runs one restore request at a time: signalHolder keeps the running
 * request's signal until its outcome arrives. Built per request (kind 8: get or create, kind 9:
 * clear), it is the provider's callback and passes the outcome on while the request is current.
 */
public final class CredentialRequestHelper implements CredentialProvider.Callback {
    /**
     * activity, holder, signalHolder and active are set only by the Activity constructor; owner,
     * signal, callback and kind only by the per-request one.
     */
    public Object activity;
    public Object holder;
    public Object signalHolder;
    public boolean active;
    public CredentialRequestHelper owner;
    public CancellationSignal signal;
    public RestoreOperations callback;
    public int kind;

    public CredentialRequestHelper(Activity activity) {
        this.activity = activity;
        holder = new CredentialManagerHolder(activity);
        signalHolder = new CancellationHolder();
        active = true;
    }

    public CredentialRequestHelper(CredentialRequestHelper owner, CancellationSignal signal,
            RestoreOperations callback, int kind, byte unused) {
        this.owner = owner;
        this.signal = signal;
        this.callback = callback;
        this.kind = kind;
    }

    // A new signal for the request, or null when this helper was invalidated or another request
    // is still running (that one reported as restore-busy).
    public CancellationSignal createSignal(RestoreOperations callback) {
        CancellationHolder holder = (CancellationHolder) signalHolder;
        if (!active) {
            return null;
        }
        // A stored signal means a request is still waiting for its outcome, so the new one is
        // refused and told through its own callback.
        if (holder.signal != null) {
            callback.forwardError("restore-busy");
            return null;
        }
        CancellationSignal signal = new CancellationSignal();
        holder.signal = signal;
        return signal;
    }

    // True when signal is the running request's; that request is then over.
    public boolean shouldReport(CancellationSignal signal) {
        CancellationHolder holder = (CancellationHolder) signalHolder;
        // Because signals are compared by identity, an outcome for a signal already freed, or for
        // another request, reports nothing.
        if (!active || holder.signal != signal) {
            return false;
        }
        holder.signal = null;
        return true;
    }

    // Options need a challenge; a create's also name the user.
    public static void validateOptions(String json, boolean creating) throws JSONException {
        JSONObject options = new JSONObject(json);
        // Example: {"challenge":"x"} passes for a get but fails for a create, where getJSONObject
        // throws because user is missing. An empty challenge, or an empty user id when creating,
        // throws the explicit JSONException.
        if (options.getString("challenge").isEmpty()
                || creating && options.getJSONObject("user").getString("id").isEmpty()) {
            throw new JSONException("Restore options need a challenge and, to create, a user id");
        }
    }

    public void startCreate(String options, boolean cloudBackup, CancellationSignal signal, RestoreOperations callback) {
        Activity activity = (Activity) this.activity;
        try {
            // A null provider throws just below and is caught, so that case is reported as
            // restore-create-unavailable.
            CredentialProvider provider = CredentialProviderFactory.getBestAvailableProvider(
                    new CredentialProviderFactory(activity), "androidx.credentials.TYPE_RESTORE_CREDENTIAL");
            if (provider == null) {
                throw new IllegalStateException("No restore credential provider declared");
            }
            // The provider answers on the main thread through a kind 8 per-request helper tied to
            // this owner and signal.
            provider.onCreateCredential(activity, options, cloudBackup, signal,
                    ContextCompat.getMainExecutor(activity), new CredentialRequestHelper(this, signal, callback, 8, (byte) 0));
        } catch (RuntimeException error) {
            // Only a RuntimeException thrown while starting is caught. It is reported only if the
            // signal is still the running one, and shouldReport then frees the slot.
            if (shouldReport(signal)) {
                callback.forwardError("restore-create-unavailable");
            }
        }
    }

    @Override public void onResult(Object result) {
        // An outcome for a request that is no longer current is dropped; otherwise the owner's
        // slot is freed before the callback runs.
        if (!owner.shouldReport(signal)) {
            return;
        }
        if (kind == 9) {
            ((ErrorCallback) callback).onSuccess();
            return;
        }
        Bundle response = (Bundle) result;
        ((CredentialRestoreHandler) callback).onResponse(response.getString(CredentialProvider.RESPONSE_JSON),
                response.getBoolean(CredentialProvider.CLOUD_BACKUP));
    }

    // A missing provider is reported as restore-<operation>-unavailable, any other error as
    // restore-<operation>-failed.
    @Override public void onError(Exception error) {
        if (!owner.shouldReport(signal)) {
            return;
        }
        // Kind 8 serves both get and create, so the handler's pendingCommit picks the name: true
        // gives create.
        String operation = kind == 9 ? "clear" : ((CredentialRestoreHandler) callback).pendingCommit ? "create" : "get";
        // Example: a GetCredentialProviderConfigurationException during a get gives
        // restore-get-unavailable, and any other exception gives restore-get-failed.
        boolean unavailable = error instanceof GetCredentialProviderConfigurationException
                || error instanceof ClearCredentialProviderConfigurationException;
        callback.forwardError("restore-" + operation + (unavailable ? "-unavailable" : "-failed"));
    }
}
