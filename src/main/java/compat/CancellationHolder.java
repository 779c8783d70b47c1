/*
 * Set by createSignal and cleared by shouldReport in CredentialRequestHelper.
 */
package compat;

/**
 * Holds the running request's android.os.CancellationSignal, or null when none runs.
 */
public final class CancellationHolder {
    public Object signal;
}
