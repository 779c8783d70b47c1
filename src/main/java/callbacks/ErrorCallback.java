package callbacks;

import app.shell.RestoreOperations;
import app.shell.WebMessageSender;
import bridge.NotificationParser;

import org.json.JSONObject;

/**
 * Kind 16: the callback of a clear request. Success answers {}, failure reports an error code
 * through the port. Kind 16 uses neither the owner nor the flag.
 */
public final class ErrorCallback implements RestoreOperations {
    public final NotificationParser port;

    public ErrorCallback(Object owner, NotificationParser port, int kind, boolean flag) {
        this.port = port;
    }

    @Override public void forwardError(String error) { port.reportError(error); }

    public void onSuccess() {
        ((WebMessageSender) port.sender).send(new JSONObject(), "result");
    }
}
