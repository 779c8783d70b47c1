/*
 * Holder with final fields that pairs a name and an integer id with a Bundle.
 */
package core;

import android.os.Bundle;

/** A named bundle with an id. */
public class BundleEntry {
    public final String name;
    public final Bundle bundle;
    public final int id;

    public BundleEntry(String name, Bundle bundle, int id) {
        this.name = name;
        this.bundle = bundle;
        this.id = id;
    }
}
