/*
 * Runs TokenSyncJob under Robolectric against a loopback PushTokenServer and checks the outcome in
 * the "native_device" preferences. setUp points the sync endpoint property at the server and
 * stores an enabled flag and a token. runJob starts the job, waits for its worker thread, and
 * reports whether the job asked to be rescheduled.
 */
package rent.kakdoma.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.*;
import android.content.*;

import example.homestay.PushTokenServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import shared.TokenSyncTask;

@RunWith(RobolectricTestRunner.class)
public class TokenSyncJobTest {
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("native_device", Context.MODE_PRIVATE);
    PushTokenServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushTokenServer();
        System.setProperty(TokenSyncTask.ENDPOINT_SETTING, server.url());
        prefs.edit().putBoolean("push_enabled", true).putString("token", "tok").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // true: it asked for a retry
    boolean runJob() throws Exception {
        TokenSyncJob job = Robolectric.buildService(TokenSyncJob.class).create().get();
        assertTrue(job.onStartJob(null));
        // onStartJob returns before the sync ends, so the test joins the worker thread by its
        // name; without this the finish and reschedule flags could be read too early.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("native-push-token-sync")) t.join();
        assertTrue(shadowOf(job).getIsJobFinished());
        return shadowOf(job).getIsRescheduleNeeded();
    }

    @Test
    public void syncRegistersDeviceWithSite() throws Exception {
        assertFalse(runJob());
        // setUp sets neither device_id nor device_secret, so the run stored them, and the server
        // keys what it received by that id.
        JSONObject sent = server.registrations.get(prefs.getString("device_id", ""));
        assertEquals(prefs.getString("device_secret", "") + "|tok", sent.getString("deviceSecret") + "|" + sent.getString("token"));
        // A success records the sent token as synced_token and leaves sync_attempts at 1.
        assertEquals("tok|1", prefs.getString("synced_token", null) + "|" + prefs.getInt("sync_attempts", 0));
    }

    @Test
    public void failureCountsAttemptAndRetriesUnderEight() throws Exception {
        prefs.edit().putString("token", "").commit(); // the site rejects it
        assertTrue(runJob());
        assertEquals(1, prefs.getInt("sync_attempts", 0));
        // From 7, one more failure reaches 8, and the job then stops asking for a retry.
        prefs.edit().putInt("sync_attempts", 7).commit();
        assertFalse(runJob());
        // With push off the job neither retries nor counts an attempt, so the counter stays at 8.
        prefs.edit().putBoolean("push_enabled", false).commit();
        assertFalse(runJob());
        assertEquals(8, prefs.getInt("sync_attempts", 0));
        assertTrue(server.registrations.isEmpty() && !prefs.contains("synced_token"));
    }

    @Test
    public void scheduleAndStopRules() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        TokenSyncJob job = Robolectric.buildService(TokenSyncJob.class).create().get();
        // onStopJob asks for a reschedule only while push is enabled.
        assertTrue(job.onStopJob(null));
        prefs.edit().putBoolean("push_enabled", false).commit();
        assertFalse(job.onStopJob(null));
        // After these four cases no job 1101 is pending: push off, an empty token, a token already
        // synced, and eight attempts used.
        TokenSyncJob.scheduleSync(app);
        prefs.edit().putBoolean("push_enabled", true).putString("token", "").commit();
        TokenSyncJob.scheduleSync(app);
        prefs.edit().putString("token", "tok").putString("synced_token", "tok").commit();
        TokenSyncJob.scheduleSync(app);
        prefs.edit().putString("synced_token", "old").putInt("sync_attempts", 8).commit();
        TokenSyncJob.scheduleSync(app);
        assertNull(scheduler.getPendingJob(1101));
        prefs.edit().putInt("sync_attempts", 7).commit();
        // At seven attempts with an unsynced token, the job is queued for any network with a 30 s
        // exponential initial backoff.
        TokenSyncJob.scheduleSync(app);
        JobInfo info = scheduler.getPendingJob(1101);
        assertEquals(JobInfo.NETWORK_TYPE_ANY + "|30000|" + JobInfo.BACKOFF_POLICY_EXPONENTIAL,
                info.getNetworkType() + "|" + info.getInitialBackoffMillis() + "|" + info.getBackoffPolicy());
    }
}
