/*
 * Tests the push service by starting it with Firebase messaging intents and inspecting the
 * shadowed NotificationManager and the native_device preferences. Every test begins with push
 * enabled and notification permission granted. They check posting and redelivery, the texts and
 * the tap intent, the conditions that suppress posting, fallback texts, and how token updates
 * schedule the sync job.
 */
package rent.kakdoma.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobScheduler;
import android.content.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    static final String PERMISSION = "android.permission.POST_NOTIFICATIONS", MSG = "com.google.firebase.MESSAGING_EVENT";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("native_device", Context.MODE_PRIVATE);
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    ShadowNotificationManager posted = shadowOf(manager);

    @Before
    public void setUp() {
        prefs.edit().putBoolean("push_enabled", true).commit();
        shadowOf(app).grantPermissions(PERMISSION);
    }

    /**
     * Extras come as key/value pairs; each call creates the service and delivers one start
     * command.
     */
    static void deliver(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    String texts(String id) {
        // Notifications are posted under the hashCode of their message id.
        Notification n = posted.getNotification(id.hashCode());
        return shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText() + "|" + shadowOf(n).getBigText();
    }

    @Test
    public void messageBecomesNotificationThatOpensTheUrl() {
        String[] extras = {"google.message_id", "m1", "gcm.n.title", "Бронь", "gcm.n.body", "Да", "title", "x", "url", "/trips/7"};
        deliver(MSG, extras);
        // A second delivery with the same id reuses that notification id, so the count stays at
        // one.
        deliver(MSG, extras); // redelivered: replaces
        assertEquals(1, posted.size());
        Notification n = posted.getNotification("m1".hashCode());
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // Checks the channel id, the small-icon resource, the accent colour, a priority of 1 and
        // the auto-cancel flag (16).
        assertEquals("kakdoma_updates|2131230843|" + 0xFF6D4D37 + "|1|16",
                n.getChannelId() + "|" + n.getSmallIcon().getResId() + "|" + n.color + "|" + n.priority + "|" + (n.flags & Notification.FLAG_AUTO_CANCEL));
        // The gcm.n title and body win over the data title "x", and the body is repeated as big
        // text.
        assertEquals("Бронь|Да|Да", texts("m1"));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The relative url /trips/7 is resolved against the home origin, and handing the tap
        // intent to the activity loads it.
        assertEquals("https://homestay.example/trips/7", open.getStringExtra("url"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNewIntent(open);
        assertEquals("https://homestay.example/trips/7", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void nothingPostedWhenOffOrNotAllowed() {
        prefs.edit().putBoolean("push_enabled", false).commit();
        deliver(MSG);
        prefs.edit().putBoolean("push_enabled", true).commit();
        shadowOf(app).denyPermissions(PERMISSION);
        deliver(MSG);
        shadowOf(app).grantPermissions(PERMISSION);
        posted.setNotificationsEnabled(false);
        deliver(MSG);
        posted.setNotificationsEnabled(true);
        manager.createNotificationChannel(new NotificationChannel("kakdoma_updates", "x", NotificationManager.IMPORTANCE_NONE));
        deliver(MSG);
        assertEquals(0, posted.size());
    }

    @Test
    public void dataOnlyAndFallbackTexts() {
        // Data-only title and body are used; message_id also works as the id key. A missing body
        // or title falls back to the fixed default texts, and no big text is set then.
        deliver(MSG, "google.message_id", "d1", "title", "T", "body", "B");
        deliver(MSG, "message_id", "f1", "gcm.n.title", "T");
        deliver(MSG, "message_id", "f2");
        assertEquals("T|B|B T|Новое уведомление|null Тихая гавань|Новое уведомление|null",
                texts("d1") + " " + texts("f1") + " " + texts("f2"));
    }

    @Test
    public void newTokenStoredAndSyncedWhileEnabled() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        String action = "com.google.firebase.messaging.NEW_TOKEN";
        prefs.edit().putBoolean("push_enabled", false).commit();
        // A token is stored even while push is off, but sync job 1101 is scheduled only while it
        // is on.
        deliver(action, "token", "tok1");
        assertTrue(prefs.getString("token", "").equals("tok1") && scheduler.getPendingJob(1101) == null);
        prefs.edit().putBoolean("push_enabled", true).putInt("sync_attempts", 3).commit();
        deliver(action, "token", "tok1");
        // The same token while enabled schedules the job and leaves sync_attempts untouched, while
        // a new token resets it to 0.
        assertTrue(prefs.getInt("sync_attempts", 0) == 3 && scheduler.getPendingJob(1101) != null);
        deliver(action, "token", "tok2");
        assertEquals(0, prefs.getInt("sync_attempts", -1));
    }
}
