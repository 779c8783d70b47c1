/*
 * Background job that uploads the stored push token. scheduleSync queues the job only when push is
 * enabled, the token is non-empty, the token differs from synced_token, and sync_attempts is below
 * TokenSyncTask.MAX_ATTEMPTS. onStartJob runs TokenSyncTask on its own thread. onStopJob flags the
 * stop and cuts any open connection, and both fields are volatile because they are shared between
 * these threads.
 */
package rent.kakdoma.nativeapp;

import shared.TokenSyncTask;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import app.shell.PushStore;

import java.net.HttpURLConnection;

public final class TokenSyncJob extends JobService {
    public static final int DEFAULT_VALUE;

    public volatile HttpURLConnection connection;
    public volatile boolean stopped;

    static {
        DEFAULT_VALUE = 0;
    }

    public static void scheduleSync(Context context) {
        PushStore pushStore = new PushStore(context);
        if (!pushStore.isPushEnabled() || pushStore.getToken().isEmpty()) return;
        SharedPreferences preferences = (SharedPreferences) pushStore.store;
        if (pushStore.getToken().equals(preferences.getString("synced_token", ""))) return;
        if (preferences.getInt("sync_attempts", 0) >= TokenSyncTask.MAX_ATTEMPTS) return;

        // The fixed job id means a later call replaces the pending job instead of queueing a
        // second one. Retries back off exponentially, starting at 30 seconds.
        JobInfo job = new JobInfo.Builder(1101, new ComponentName(context, TokenSyncJob.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setBackoffCriteria(30_000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        stopped = false;
        new Thread(new TokenSyncTask(8, this, params), "native-push-token-sync").start();
        // Returning true keeps the job running after this method returns, while the worker thread
        // does the upload.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        stopped = true;
        HttpURLConnection activeConnection = connection;
        if (activeConnection != null) activeConnection.disconnect();
        // Reschedule only while push is still enabled.
        return new PushStore(this).isPushEnabled();
    }
}
