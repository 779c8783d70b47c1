/*
 * The variant for the oldest API levels. It ORs the light status bar flag into the decor's system
 * UI visibility, which keeps flags set elsewhere. Its navigation bar method does nothing.
 */
package compat;

import android.view.View;
import android.view.Window;

/** API 24-25: the light status bar flag; the navigation bar has no dark-icon mode yet. */
public final class InsetsControllerLegacy extends InsetsController {

    public InsetsControllerLegacy(Window window) {
        super(window);
    }

    @Override
    public void applyStatusBarAppearance() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void applyNavigationBarAppearance() {
        // Before API 26 navigation bar icons are always light; nothing to set.
    }
}
