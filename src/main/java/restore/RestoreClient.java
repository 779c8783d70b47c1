/*
 * Keeps the service binder, and each getService call wraps that same binder in a new
 * RestoreServiceProxy.
 */
package restore;

import android.os.IBinder;

/**
 * The restore API's client, connected to the restore service's binder.
 */
public final class RestoreClient {
    public final IBinder binder;

    public RestoreClient(IBinder binder) {
        this.binder = binder;
    }

    public RestoreService getService() {
        return new RestoreServiceProxy(binder);
    }
}
