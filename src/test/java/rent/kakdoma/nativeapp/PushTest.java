/*
 * Tests the enablePush, disablePush and getPushState bridge methods end to end. Messages are
 * posted to the page provider, and replies are matched by id after the main looper runs. The
 * FirebaseMessaging init executor can be held busy with a latch, so a cancel, a stop or a
 * permission answer can be made to land while a token fetch is still pending.
 */
package rent.kakdoma.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;

import core.AppRegistry;
import core.TaskResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.chromium.support_lib_glue.SupportLibWebViewProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tasks.CompleteListenerEntry;
import tasks.PendingTask;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("native_device", Context.MODE_PRIVATE);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SupportLibWebViewProvider page;

    void start(boolean configured) {
        // Clearing the registry leaves Firebase unconfigured unless the init provider runs again.
        AppRegistry.instances.clear();
        if (configured) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = SupportLibWebViewProvider.of(activity.webView);
    }

    JSONObject call(String id, String method) throws Exception {
        page.postMessage("https://homestay.example", "{\"id\":\"" + id + "\",\"method\":\"" + method + "\"}");
        return reply(id);
    }

    // The page's reply to id, or null while there is none.
    JSONObject reply(String id) throws Exception {
        // Replies can come from looper tasks, so the looper is drained before the replies are
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : page.replies) {
            JSONObject json = new JSONObject(text);
            if (json.getString("id").equals(id)) return json;
        }
        return null;
    }

    // Keeps the token thread busy until the latch opens.
    CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // The blocking task holds the executor, so token work queued after it waits until the
        // latch opens.
        FirebaseMessaging.getInstance().initExecutor.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
        });
        return latch;
    }

    void release(CountDownLatch latch) throws Exception {
        latch.countDown();
        // Waits until an empty task submitted after the latch opens has run, so that work queued
        // earlier has had its turn.
        FirebaseMessaging.getInstance().initExecutor.submit(() -> { }).get();
    }

    @Test
    public void enableWithPermissionThenDisable() throws Exception {
        start(true);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // No reply yet, because the request waits on the permission prompt, which uses request
        // code 101.
        assertNull(call("1", "enablePush"));
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(prefs.getBoolean("permission_asked", false));
        shadowOf(app).grantPermissions(PERMISSION);
        // A grant result of 0 (PERMISSION_GRANTED) resumes enabling, and the held token fetch then
        // completes reply 1.
        activity.onRequestPermissionsResult(101, PERMISSION, new int[] {0});
        release(hold());
        JSONObject state = reply("1").getJSONObject("result");
        assertEquals(messaging.getTokenWithoutTriggeringSync(), state.getString("token"));
        assertEquals("granted", state.getString("permission"));
        assertTrue(prefs.getBoolean("push_enabled", false));
        assertNotNull(jobs.getPendingJob(1101));

        state = call("2", "disablePush").getJSONObject("result");
        assertFalse(state.getBoolean("enabled") || state.has("token"));
        assertFalse(prefs.getBoolean("push_enabled", true));
        assertEquals("", prefs.getString("token", null));
        assertNull(jobs.getPendingJob(1101));
        // Token deletion runs asynchronously, so this polls for up to about 3 seconds before
        // asserting it is gone.
        for (int i = 0; messaging.getTokenWithoutTriggeringSync() != null && i < 300; i++) Thread.sleep(10);
        assertNull(messaging.getTokenWithoutTriggeringSync());
    }

    @Test
    public void refusedAndCancelledAnswers() throws Exception {
        start(false);
        // Without Firebase configured, enablePush fails at once.
        assertEquals("push-not-configured", call("1", "enablePush").getString("error"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        assertNull(call("2", "enablePush"));
        // A second enable while the first still waits on its prompt is refused.
        assertEquals("push-request-pending", call("3", "enablePush").getString("error"));
        // Through the activity's own dispatch (an answer without results counts as denied), which
        // lets it ask again.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 101, 0, null);
        assertEquals("push-permission-denied", reply("2").getString("error"));
        assertEquals("denied", call("4", "getPushState").getJSONObject("result").getString("permission"));
        // A disable while asking, then one while fetching.
        call("5", "enablePush");
        call("6", "disablePush");
        assertEquals("push-cancelled", reply("5").getString("error"));
        shadowOf(app).grantPermissions(PERMISSION);
        CountDownLatch latch = hold();
        call("7", "enablePush");
        call("8", "disablePush");
        release(latch);
        assertEquals("push-cancelled", reply("7").getString("error"));
        assertEquals("", prefs.getString("token", ""));
    }

    @Test
    public void listenerRunsOnceAfterCompletionButNotAfterStop() throws Exception {
        List<Object> ran = new ArrayList<>();
        PendingTask task = TaskResults.forResult("x");
        task.listenerQueue.add(new CompleteListenerEntry(Runnable::run, done -> ran.add(done.getResult())));
        // Flushing twice runs the completed task's listener only once.
        task.flushIfComplete();
        task.flushIfComplete();
        assertEquals(List.of("x"), ran);

        start(true);
        shadowOf(app).grantPermissions(PERMISSION);
        CountDownLatch latch = hold();
        call("1", "enablePush");
        // Stopping the activity before the token arrives means no reply and no stored token.
        controller.pause().stop();
        release(latch);
        assertNull(reply("1"));
        assertEquals("", prefs.getString("token", ""));
    }
}
