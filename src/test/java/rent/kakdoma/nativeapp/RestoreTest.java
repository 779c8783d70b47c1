/*
 * Tests the restore-credential bridge methods: createRestore, commitRestore, restoreState,
 * getRestore and clearRestore. Each request gets a fresh numeric id, is posted to the page
 * provider and is answered after the main looper runs. The reply is read as either the error code
 * or the result. The persisted restore_state preferences decide the answers: after a commit a new
 * create needs a clear, and a get is allowed only once until the state is wiped.
 */
package rent.kakdoma.nativeapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.*;

import app.shell.PushStore;
import app.shell.WebMessageSender;
import blockstore.RestoreRequest;
import bridge.NotificationParser;
import compat.CancellationHolder;
import core.CredentialRequestHelper;
import restore.RestoreClient;
import tasks.TaskSource;
import webcompat.JsReplyProxy;

import org.chromium.support_lib_glue.SupportLibWebViewProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    static final String CREATE = ",\"options\":{\"challenge\":\"c1\",\"user\":{\"id\":\"u1\"}}";
    static final String GET = ",\"options\":{\"challenge\":\"c2\"}";
    static final String SESSION = "0123456789abcdef-0123456789abcdef-ab";
    ActivityController<MainActivity> controller;
    SupportLibWebViewProvider page;
    int next;

    @Before public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        page = SupportLibWebViewProvider.of(controller.get().webView);
    }

    String post(String method, String params) {
        // Pre-increment makes ids start at 1 and never repeat within a test.
        String id = "" + ++next;
        page.postMessage("https://homestay.example", "{\"id\":\"" + id + "\",\"method\":\"" + method + "\"" + params + "}");
        return id;
    }

    // After the looper ran: the reply's result or error code.
    Object reply(String id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : page.replies) {
            JSONObject json = new JSONObject(text);
            if (json.getString("id").equals(id)) return json.has("error") ? json.getString("error") : json.get("result");
        }
        return null;
    }

    Object call(String method, String params) throws Exception { return reply(post(method, params)); }

    void forgetState() {
        // Wipes the persisted restore record, so a later getRestore is not refused as already
        // attempted.
        RuntimeEnvironment.getApplication().getSharedPreferences("restore_state", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test public void createCommitStateThenGet() throws Exception {
        JSONObject created = (JSONObject) call("createRestore", CREATE);
        JSONObject credential = created.getJSONObject("response");
        assertEquals("c1 true", credential.get("challenge") + " " + created.get("cloudBackup"));
        // A malformed session like xyz is rejected; the SESSION shape is accepted and returns an
        // empty result.
        assertEquals("restore-invalid-commit", call("commitRestore", ",\"session\":\"xyz\""));
        assertEquals("{}", call("commitRestore", ",\"session\":\"" + SESSION + "\"").toString());
        JSONObject state = (JSONObject) call("restoreState", "");
        assertEquals("true false true " + SESSION, state.get("supported") + " " + state.get("dirty") + " "
                + state.get("attempted") + " " + state.get("session"));
        assertTrue(state.getLong("registeredAt") > 0);
        // Once a session is committed, creating again needs a clear first.
        assertEquals("restore-clear-required", call("createRestore", CREATE));
        forgetState();
        // After the state is wiped, a get returns the same credential id with the new challenge,
        // and a second get is refused.
        JSONObject got = (JSONObject) call("getRestore", GET);
        assertEquals(credential.get("id") + " c2", got.getJSONObject("response").get("id") + " "
                + got.getJSONObject("response").get("challenge"));
        assertEquals("restore-already-attempted", call("getRestore", GET));
    }

    @Test public void clearWithLateResponse() throws Exception {
        // The create is only posted, not run, so the clear sees it in flight, answers busy and
        // cancels the create.
        String create = post("createRestore", CREATE);
        assertEquals("restore-busy", call("clearRestore", ""));
        assertEquals("restore-cancelled", reply(create));
        assertEquals("{}", call("clearRestore", "").toString());
        JSONObject state = (JSONObject) call("restoreState", "");
        // After a clear, the state is not dirty, still marked attempted, and has an empty session.
        assertEquals("false true ", state.get("dirty") + " " + state.get("attempted") + " " + state.get("session"));
        assertTrue(call("createRestore", CREATE) instanceof JSONObject);
        assertEquals("{}", call("clearRestore", "").toString());
        forgetState();
        // After clear and wipe there is no credential left, so the get fails.
        assertEquals("restore-get-failed", call("getRestore", GET));
    }

    @Test public void errorCodes() throws Exception {
        assertEquals("restore-invalid-options", call("getRestore", ",\"options\":{\"challenge\":\"\"}"));
        // Even a get rejected for bad options counts as attempted.
        assertEquals("restore-already-attempted", call("getRestore", GET));
        assertEquals("restore-invalid-commit", call("commitRestore", ",\"session\":\"" + SESSION + "\""));
        MainActivity activity = controller.get();
        // Calls the handler directly with an unknown method; the sender feeds page.replies, so the
        // error can be read under id x.
        activity.restoreHandler.handleRequest("dropRestore", new JSONObject(), new NotificationParser(
                new WebMessageSender(activity, "x", new JsReplyProxy(page.replies::add), activity.pageGeneration)));
        assertEquals("restore-invalid-method", reply("x"));
        // Options without a user are invalid for create, and afterwards a get reports
        // clear-required.
        assertEquals("restore-invalid-options", call("createRestore", ",\"options\":{\"challenge\":\"c\"}"));
        assertEquals("restore-clear-required", call("getRestore", GET));
    }

    @Test public void destroyCancelsRunningRequest() throws Exception {
        String get = post("getRestore", GET);
        // Reaches into the handler's delegate to get the cancellation signal of the running get.
        CancellationHolder holder = (CancellationHolder) ((CredentialRequestHelper) controller.get().restoreHandler.delegate).signalHolder;
        CancellationSignal signal = (CancellationSignal) holder.signal;
        // Destroying the activity cancels that signal, and the request never replies.
        controller.destroy();
        assertTrue(signal.isCanceled());
        assertNull(reply(get));
    }

    @Test public void executeOnServiceBinder() throws Exception {
        // The fake service checks the interface token, transaction code 4 and a leading 1 before
        // the request bundle. It then answers one-way on the callback binder with the request's
        // status and the bundle echoed back.
        Binder service = new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface("com.google.android.gms.auth.blockstore.restorecredential.internal.IRestoreCredentialService");
                assertEquals(4, code);
                assertEquals(1, data.readInt());
                Bundle request = data.readBundle();
                Parcel answer = Parcel.obtain();
                answer.writeInt(request.getInt("status"));
                answer.writeBundle(request);
                data.readStrongBinder().transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
                return true;
            }
        };
        // Status 0 completes the task with a Bundle, and status 7 fails it with an exception.
        for (int status : new int[] {0, 7}) {
            Bundle request = new Bundle();
            request.putInt("status", status);
            TaskSource source = new TaskSource();
            new PushStore(new RestoreRequest(request)).execute(new RestoreClient(service), source);
            assertEquals(status == 0, source.task.getResult() instanceof Bundle);
            assertEquals(status != 0, source.task.getException() != null);
        }
    }
}
