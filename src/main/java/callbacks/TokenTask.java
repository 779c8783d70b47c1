/*
 * Runs a blocking messaging token call and settles the TaskSource with its outcome. Kind 0
 * resolves with the token; any other kind deletes the token and resolves with null.
 */
package callbacks;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskSource;

// Kind 0 gets the registration token into the source, kind 1 deletes it; runs off the main thread.
public final class TokenTask implements Runnable {
    public final FirebaseMessaging messaging;
    public final TaskSource source;
    public final int kind;

    public TokenTask(FirebaseMessaging messaging, TaskSource source, int kind) {
        this.messaging = messaging;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (kind == 0) {
                source.setResult(messaging.blockingGetToken());
            } else {
                messaging.blockingDeleteToken();
                source.setResult(null);
            }
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
