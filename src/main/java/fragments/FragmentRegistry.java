/*
 * Map from who id to fragment object; findByWho returns null for an unknown id or for an id stored
 * with a null value.
 */
package fragments;

import java.util.HashMap;

/** The fragments of a FragmentManager by their who id. */
public final class FragmentRegistry {
    public final HashMap<String, Object> fragments = new HashMap<>();

    // The fragment with this who id, or null.
    public Object findByWho(String who) {
        return fragments.get(who);
    }
}
