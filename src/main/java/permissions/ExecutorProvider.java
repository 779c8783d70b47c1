/*
 * Checks a permission against this process's own pid and uid, returning Context.checkPermission's
 * granted or denied code.
 */
package permissions;

import android.content.Context;
import android.os.Process;

/** Permission checks for this process. */
public final class ExecutorProvider {
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
