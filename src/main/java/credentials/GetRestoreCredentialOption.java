/*
 * Keeps the request data Bundle of a restore get option; the candidate query Bundle is not kept.
 */
package credentials;

import android.os.Bundle;

/**
 * Asks for the restore credential; requestData holds the request's options JSON.
 */
public final class GetRestoreCredentialOption {
    public final Bundle requestData;

    public GetRestoreCredentialOption(Bundle requestData, Bundle candidateQueryData) {
        this.requestData = requestData;
    }
}
