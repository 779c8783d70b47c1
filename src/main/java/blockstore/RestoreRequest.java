/*
 * Wraps the data Bundle of a restore request, and parcelling writes only that Bundle.
 */
package blockstore;

import android.os.Bundle;
import android.os.Parcel;

/**
 * A request to the restore service: its data Bundle, written as the service reads it.
 */
public final class RestoreRequest {
    public final Bundle data;

    public RestoreRequest(Bundle data) {
        this.data = data;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }
}
