/*
 * Registers the stored push token with the site and tells the job through jobFinished whether to
 * retry. Each run rechecks that push is enabled, counts the attempt in shared preferences, and
 * then posts the device id, secret and token as JSON. A 2xx reply saves the token as synced and
 * ends retries.
 */
package shared;

import android.app.job.JobParameters;
import android.content.SharedPreferences;

import app.shell.PushStore;

import org.json.JSONObject;

import rent.kakdoma.nativeapp.TokenSyncJob;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Kind 8: registers the device's push token with the site, on the job's own thread. */
public final class TokenSyncTask implements Runnable {
    public static final String PUSH_TOKEN_ENDPOINT = "https://homestay.example/api/push-token";
    // System property that points runs and tests at another endpoint.
    public static final String ENDPOINT_SETTING = "kakdoma.pushTokenEndpoint";
    public static final int MAX_ATTEMPTS = 8;

    public final int kind;
    public final TokenSyncJob job;
    public final JobParameters params;

    public TokenSyncTask(int kind, TokenSyncJob job, JobParameters params) {
        this.kind = kind;
        this.job = job;
        this.params = params;
    }

    @Override
    public void run() {
        // Starts false, so an early return, or a failure before the count is read, finishes the
        // job without a reschedule.
        boolean retry = false;
        HttpURLConnection connection = null;
        try {
            PushStore pushStore = new PushStore(job);
            SharedPreferences prefs = (SharedPreferences) pushStore.store;
            // Push turned off since scheduling: nothing to register.
            if (!pushStore.isPushEnabled()) return;
            int attempts = prefs.getInt("sync_attempts", 0) + 1;
            // commit writes synchronously, so the attempt stays counted even if the request never
            // completes.
            prefs.edit().putInt("sync_attempts", attempts).commit();
            // With MAX_ATTEMPTS at 8, runs 1 to 7 may be retried and the eighth is final.
            retry = attempts < MAX_ATTEMPTS;
            String token = pushStore.getToken();
            byte[] body = new JSONObject()
                    .put("deviceId", prefs.getString("device_id", ""))
                    .put("deviceSecret", prefs.getString("device_secret", ""))
                    .put("token", token)
                    .toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection)
                    new URL(System.getProperty(ENDPOINT_SETTING, PUSH_TOKEN_ENDPOINT)).openConnection();
            // Set before the request and cleared in finally, so job.connection is non-null only
            // while this run is using it.
            job.connection = connection;
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Integer division keeps the status class: 204 / 100 is 2, while 304 or 500 leaves
            // retry as the count set it.
            if (connection.getResponseCode() / 100 == 2) {
                prefs.edit().putString("synced_token", token).commit();
                retry = false;
            }
        } catch (Exception e) {
            // A failed or aborted request keeps the retry decided by the attempt count.
        } finally {
            job.connection = null;
            if (connection != null) connection.disconnect();
            // A stop noted on the job suppresses the reschedule even when retry is true.
            job.jobFinished(params, retry && !job.stopped);
        }
    }
}
