/*
 * Holds the options list of one get request; the list is raw-typed.
 */
package credentials;

import java.util.List;

/**
 * A get request: the credential options to answer.
 */
public final class GetCredentialRequest {
    public final List options;

    public GetCredentialRequest(List options) {
        this.options = options;
    }
}
