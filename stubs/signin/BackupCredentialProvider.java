// Stands in for the sign-in and backup service (in Play services) that provides restore
// credentials to the credential manager. Plain stand-in: it keeps one credential in its own
// preferences; create makes and keeps it, get returns it, clear drops it. The app declares it in
// its manifest (meta-data credentials.RESTORE_PROVIDER).
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import credentials.ClearCredentialStateRequest;
import credentials.CredentialProvider;
import credentials.GetCredentialRequest;
import credentials.GetRestoreCredentialOption;

import java.security.SecureRandom;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupCredentialProvider implements CredentialProvider {
    public final SharedPreferences store;

    public BackupCredentialProvider(Context context) {
        store = context.getSharedPreferences("signin_backup", Context.MODE_PRIVATE);
    }

    @Override public void onCreateCredential(Context context, String requestJson, boolean cloudBackup,
            CancellationSignal signal, Executor executor, Callback callback) {
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        try {
            String credential = new JSONObject()
                    .put("id", Base64.encodeToString(id, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP))
                    .put("userId", new JSONObject(requestJson).getJSONObject("user").getString("id")).toString();
            store.edit().putString("credential", credential).putBoolean("cloud_backup", cloudBackup).commit();
            answer(credential, requestJson, cloudBackup, signal, executor, callback);
        } catch (JSONException e) {
            executor.execute(() -> callback.onError(e));
        }
    }

    @Override public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
            Executor executor, Callback callback) {
        String requestJson = ((GetRestoreCredentialOption) request.options.get(0)).requestData
                .getString("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_REQUEST");
        answer(store.getString("credential", null), requestJson, store.getBoolean("cloud_backup", false),
                signal, executor, callback);
    }

    @Override public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal,
            Executor executor, Callback callback) {
        store.edit().clear().commit();
        executor.execute(() -> {
            if (!signal.isCanceled()) {
                callback.onResult(null);
            }
        });
    }

    // Answers on the executor, unless cancelled: the kept credential with the request's challenge.
    static void answer(String credential, String requestJson, boolean cloudBackup, CancellationSignal signal,
            Executor executor, Callback callback) {
        executor.execute(() -> {
            if (signal.isCanceled()) {
                return;
            }
            if (credential == null) {
                callback.onError(new IllegalStateException("No restore credential kept"));
                return;
            }
            try {
                Bundle response = new Bundle();
                // The response only puts the request's challenge next to the kept id and user id,
                // with no key pair or signature, unlike a real restore credential, which is a
                // public-key credential whose response is signed over the challenge.
                response.putString(RESPONSE_JSON, new JSONObject(credential)
                        .put("challenge", new JSONObject(requestJson).getString("challenge")).toString());
                response.putBoolean(CLOUD_BACKUP, cloudBackup);
                callback.onResult(response);
            } catch (JSONException e) {
                callback.onError(e);
            }
        });
    }
}
