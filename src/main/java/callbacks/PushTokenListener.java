/*
 * Consumes the finished token task. It drops a request whose push generation no longer matches the
 * activity's and reports a failed fetch. On success it stores the token, schedules a sync job and
 * answers with the push state JSON.
 */
package callbacks;

import app.shell.WebMessageSender;

import org.json.JSONException;

import rent.kakdoma.nativeapp.MainActivity;
import rent.kakdoma.nativeapp.TokenSyncJob;

import tasks.PendingTask;

import java.util.function.Consumer;

// Answers the page once the token fetch started by registerPush completes.
public final class PushTokenListener implements Consumer<PendingTask> {
    public final MainActivity activity;
    public final WebMessageSender sender;

    // persistChoice was already applied by registerPush before the fetch.
    public PushTokenListener(MainActivity activity, WebMessageSender sender, boolean persistChoice) {
        this.activity = activity;
        this.sender = sender;
    }

    @Override
    public void accept(PendingTask task) {
        // A disable since the request was made cancels it.
        if (sender.pushGeneration != activity.pushGeneration) {
            sender.reportError("push-cancelled");
            return;
        }
        String token = (String) task.getResult();
        // A task exception and a null token are both reported as push-token-failed.
        if (task.getException() != null || token == null) {
            sender.reportError("push-token-failed");
            return;
        }
        // The token is stored, then the sync is scheduled, then the page is answered; if an
        // earlier step throws, the page gets no answer.
        activity.pushStorage.setToken(token);
        TokenSyncJob.scheduleSync(activity);
        try {
            sender.send(activity.getPushStateJson(), "result");
        } catch (JSONException e) {
            // A failure to build the push state JSON is rethrown unchecked, so this request gets
            // no reply.
            throw new IllegalStateException(e);
        }
    }
}
