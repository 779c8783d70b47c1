/*
 * Checked exception that CredentialRequestHelper.onError maps to an -unavailable code instead of
 * -failed.
 */
package exceptions;

/**
 * No provider is available to answer a get request. The code is not kept.
 */
public final class GetCredentialProviderConfigurationException extends Exception {
    public GetCredentialProviderConfigurationException(String message, int code) {
        super(message);
    }
}
