package app.shell;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PushConstants {

    /**
     * Method names the KakDomaNative bridge answers. HashSet gives constant-time membership checks.
     */
    public static final HashSet BRIDGE_METHODS = new HashSet<>(Arrays.asList("getInfo", "getPushState", "enablePush", "disablePush", "restoreState", "createRestore", "getRestore", "clearRestore", "commitRestore"));
}
