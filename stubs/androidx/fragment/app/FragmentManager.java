// Stands in for the fragment library's FragmentManager: only the fields PushStore.b reads.
package androidx.fragment.app;

import fragments.FragmentRegistry;

import java.util.ArrayDeque;

public class FragmentManager {
    // The pending permission requests, oldest first.
    public final ArrayDeque<y_2> C = new ArrayDeque<>();
    public final FragmentRegistry c = new FragmentRegistry();
}
