package credentials;

/**
 * Asks the provider to drop the credential state it keeps for the app.
 */
public final class ClearCredentialStateRequest {
}
