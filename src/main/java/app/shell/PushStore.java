/*
 * Holds one untyped store object whose type depends on the constructor used, and each method casts
 * it to the type it needs. The Context constructor opens a private SharedPreferences file and
 * makes sure it holds a device id and secret; the token and push-flag methods read that file.
 * onActivityResult treats the store as a FragmentManager and routes multiple-permission results to
 * the fragment that asked. execute treats it as a RestoreRequest and sends it over a binder
 * transaction. A method called on an instance built with a different store type fails with
 * ClassCastException.
 */
package app.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.LaunchedFragmentInfo;

import blockstore.RestoreRequest;
import fragments.FragmentRegistry;
import remote.ClientCall;
import restore.RestoreCallback;
import restore.RestoreClient;
import restore.RestoreServiceProxy;
import tasks.TaskSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushStore implements ClientCall, androidx.activity.result.ActivityResultCallback {
    public Object store;

    // Creates the device id and secret on first use.
    public PushStore(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("native_device", Context.MODE_PRIVATE);
        store = prefs;
        // The class-wide lock stops two instances created at the same time from both seeing the
        // keys missing and writing different identities.
        synchronized (PushStore.class) {
            // Both keys must be present. If only one is, both are rewritten, which replaces the
            // existing id or secret.
            if (prefs.contains("device_id") && prefs.contains("device_secret")) {
                return;
            }
            // The 32 random bytes become a 64-character lowercase hex secret, two digits per byte.
            // commit writes synchronously, so the values exist by the time the constructor
            // returns.
            final byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            final StringBuilder hex = new StringBuilder();
            for (byte value : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
                hex.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            }
            ((SharedPreferences) store).edit()
                    .putString("device_id", UUID.randomUUID().toString())
                    .putString("device_secret", hex.toString())
                    .commit();
        }
    }

    public PushStore(Object store) {
        this.store = store;
    }

    public boolean isPushEnabled() {
        // Returns false until a flag has been written.
        return ((SharedPreferences) store).getBoolean("push_enabled", false);
    }

    @Override
    public void onActivityResult(Object result) {
        final Map map = (Map) result;
        // Keys and values are read from the same map in two passes. Both follow the map's
        // iteration order, so the permission array and the grant array line up by index.
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        ArrayList resultValues = new ArrayList(map.values());
        int[] grantResults = new int[resultValues.size()];
        for (int i = 0; i < resultValues.size(); i++) {
            // Each Boolean becomes the grant or deny constant that onRequestPermissionsResult
            // expects.
            grantResults[i] = ((Boolean) resultValues.get(i)).booleanValue()
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        final FragmentManager fm = (FragmentManager) store;

        // Pairs this result with the oldest pending launch record, first in, first out.
        final LaunchedFragmentInfo requestState = fm.mLaunchedFragments.pollFirst();
        if (requestState == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
        } else {
            FragmentRegistry fragmentStore = fm.mFragmentStore;
            String who = requestState.mWho;
            // If the requesting fragment is no longer found, only a warning is logged and the
            // result is dropped.
            if (fragmentStore.findByWho(who) == null) {
                Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
            } else {
                ((Fragment) fragmentStore.findByWho(who)).onRequestPermissionsResult(requestState.mRequestCode, permissions, grantResults);
            }

        }
    }

    public String getToken() {
        // Returns an empty string when no token has been stored.
        return ((SharedPreferences) store).getString("token", "");
    }

    public void setToken(String token) {
        // Writes only when the token changes; a new token also resets sync_attempts to 0. apply
        // writes in the background.
        if (!token.equals(getToken())) {
            ((SharedPreferences) store).edit()
                    .putString("token", token)
                    .putInt("sync_attempts", 0)
                    .apply();
        }
    }

    // Sends the stored restore request to the credential restore service.
    @Override
    public void execute(Object client, Object source) {
        final TaskSource taskSource = (TaskSource) source;
        final RestoreClient restoreClient = (RestoreClient) client;

        final RestoreRequest request = (RestoreRequest) store;
        // The callback wraps taskSource and is sent along as a binder.
        final RestoreCallback callbackImpl = new RestoreCallback(taskSource, 0);
        RestoreServiceProxy service = (RestoreServiceProxy) restoreClient.getService();

        Parcel parcel = Parcel.obtain();
        // The interface token must match the descriptor the service checks, or the service rejects
        // the call.
        parcel.writeInterfaceToken("com.google.android.gms.auth.blockstore.restorecredential.internal.IRestoreCredentialService");

        // A 1 before the request marks a non-null Parcelable argument, the usual AIDL prefix.
        parcel.writeInt(1);
        request.writeToParcel(parcel, 0);

        parcel.writeStrongBinder(callbackImpl);
        // Transaction code 4 selects the service method. The fields must be written in the order
        // the service reads them.
        service.transact(parcel, 4);
    }

    public PushStore() {
        store = new AtomicInteger(0);
    }

    public PushStore(int i) {
    }
}
