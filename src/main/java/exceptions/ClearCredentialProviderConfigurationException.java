/*
 * Checked exception with a fixed message; CredentialRequestHelper.onError maps it to an
 * -unavailable code.
 */
package exceptions;

/**
 * No provider is available to clear the credential state.
 */
public final class ClearCredentialProviderConfigurationException extends Exception {
    public ClearCredentialProviderConfigurationException() {
        super("clearCredentialStateAsync no provider dependencies found");
    }
}
