// Stands in for the fragment library's FragmentManager: only the fields PushStore.onActivityResult
// reads.
package androidx.fragment.app;

import fragments.FragmentRegistry;

import java.util.ArrayDeque;

public class FragmentManager {
    // The pending permission requests, oldest first.
    public final ArrayDeque<LaunchedFragmentInfo> mLaunchedFragments = new ArrayDeque<>();
    /**
     * A FragmentRegistry here, where the library's FragmentManager holds a FragmentStore.
     */
    public final FragmentRegistry mFragmentStore = new FragmentRegistry();

    // A pending request: the requesting fragment's who id and the request's code.
    public static class LaunchedFragmentInfo {
        public final String mWho;
        public final int mRequestCode;

        public LaunchedFragmentInfo(String who, int requestCode) {
            mWho = who;
            mRequestCode = requestCode;
        }
    }
}
