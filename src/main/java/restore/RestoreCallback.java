/*
 * Receives the restore service's answer and completes a TaskSource with it. Only
 * FIRST_CALL_TRANSACTION (code 1) is handled: status 0 sets the Bundle that follows as the result,
 * and any other status sets an IllegalStateException. Other codes fall to Binder's default
 * handling.
 */
package restore;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import tasks.TaskSource;

/**
 * Kind 0: the binder the restore service answers on. Call 1 carries a status (0 on success) and,
 * on success, the result Bundle; the answer completes the source.
 */
public final class RestoreCallback extends Binder {
    public final TaskSource source;

    public RestoreCallback(TaskSource source, int kind) {
        this.source = source;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        int status = data.readInt();
        if (status == 0) {
            // Read with this class's loader so classes inside the Bundle can be resolved.
            source.setResult(data.readBundle(getClass().getClassLoader()));
        } else {
            source.setException(new IllegalStateException("Restore service failed with status " + status));
        }
        return true;
    }
}
