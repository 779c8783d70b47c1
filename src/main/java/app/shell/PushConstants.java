package app.shell;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PushConstants {

    /**
     * Method names recognised as push calls. HashSet gives constant-time membership checks.
     */
    public static final HashSet PUSH_METHODS = new HashSet<>(Arrays.asList("getInfo", "getPushState", "enablePush", "disablePush", "restoreState", "createRestore", "getRestore", "clearRestore", "commitRestore"));
}
