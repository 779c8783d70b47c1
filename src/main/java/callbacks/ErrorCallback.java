/*
 * Links a clear request to the page. CredentialRequestHelper calls onSuccess on a kind 9 result,
 * and errors go through the port to its WebMessageSender.
 */
package callbacks;

import app.shell.CredentialRestoreHandler;
import app.shell.RestoreOperations;
import app.shell.WebMessageSender;
import bridge.NotificationParser;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Kind 16: the callback of a clear request. Success stores dirty as false in the owner's state,
 * then answers {}; failure reports an error code through the port. Kind 16 does not use the flag.
 */
public final class ErrorCallback implements RestoreOperations {
    public final Object owner;
    public final NotificationParser port;

    public ErrorCallback(Object owner, NotificationParser port, int kind, boolean flag) {
        this.owner = owner;
        this.port = port;
    }

    @Override public void forwardError(String error) { port.reportError(error); }

    public void onSuccess() {
        // The owner's state is used as SharedPreferences. commit writes synchronously and returns
        // false when the write fails, and that failure is reported instead of a result.
        if (!((SharedPreferences) ((CredentialRestoreHandler) owner).state).edit().putBoolean("dirty", false).commit()) {
            forwardError("restore-storage-failed");
            return;
        }
        ((WebMessageSender) port.sender).send(new JSONObject(), "result");
    }
}
