/*
 * Keeps the Context it is given; CredentialRequestHelper builds one from its activity.
 */
package manager;

import android.content.Context;

/**
 * The context that credential requests are made from.
 */
public final class CredentialManagerHolder {
    public final Context context;

    public CredentialManagerHolder(Context context) {
        this.context = context;
    }
}
