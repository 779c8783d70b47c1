/*
 * Sends parcels as one-way transactions on a stored binder, so no reply comes back on the call
 * itself.
 */
package restore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The restore service behind its binder; calls are one-way, answers come back on a callback.
 */
public final class RestoreServiceProxy implements RestoreService {
    public final IBinder remote;

    public RestoreServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    // Sends data as call code onto the service's binder and recycles it.
    public void transact(Parcel data, int code) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // Rethrown unchecked, so callers need no RemoteException handling.
            throw e.rethrowAsRuntimeException();
        } finally {
            // Recycled even when the call fails, so the caller must not touch data afterwards.
            data.recycle();
        }
    }
}
