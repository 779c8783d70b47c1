/*
 * Contract between the restore code and a provider: three asynchronous calls, each taking a
 * CancellationSignal and an Executor, and a Callback that receives either a result or an error.
 * CredentialRequestHelper implements Callback and reads the two Bundle keys.
 */
package credentials;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

/**
 * A restore credential provider as the credential manager calls it. Each call answers once through
 * its callback, on the executor. Get and create answer a Bundle holding RESPONSE_JSON and
 * CLOUD_BACKUP; clear answers null.
 */
public interface CredentialProvider {
    /**
     * Key names shared by providers that write the Bundle and CredentialRequestHelper, which reads
     * it.
     */
    String RESPONSE_JSON = "response_json";
    String CLOUD_BACKUP = "cloud_backup";

    interface Callback {
        void onResult(Object result);

        void onError(Exception error);
    }

    void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
            Executor executor, Callback callback);

    void onCreateCredential(Context context, String requestJson, boolean cloudBackup,
            CancellationSignal signal, Executor executor, Callback callback);

    void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal,
            Executor executor, Callback callback);
}
