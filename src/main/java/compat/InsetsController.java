/*
 * Base class that holds the window; each subclass sets light status and navigation bar appearance
 * the way its API level needs.
 */
package compat;

import android.view.Window;

/** Dark system bar icons for the light page background; one subclass per API level. */
public abstract class InsetsController {

    public final Window window;

    protected InsetsController(Window window) {
        this.window = window;
    }

    public abstract void applyStatusBarAppearance();

    public abstract void applyNavigationBarAppearance();
}
