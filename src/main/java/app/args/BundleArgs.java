/*
 * Named bundle entry with an integer id; the constructor passes all three values unchanged to
 * BundleEntry.
 */
package app.args;

import core.BundleEntry;

import android.os.Bundle;

public final class BundleArgs extends BundleEntry {
    public BundleArgs(String name, Bundle bundle, int id) {
        super(name, bundle, id);
    }

}
