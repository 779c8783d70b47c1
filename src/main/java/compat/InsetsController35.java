/*
 * Sets light status or navigation bar appearance through the window's insets controller only, with
 * no decor flags.
 */
package compat;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 35: the window's insets controller alone sets the bar appearance. */
public final class InsetsController35 extends InsetsController {

    public InsetsController35(Window window) {
        super(window);
    }

    @Override
    public void applyStatusBarAppearance() {
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        // The appearance and the mask are both the one light bit, so the other appearance bits
        // stay as they are.
        window.getInsetsController().setSystemBarsAppearance(light, light);
    }

    @Override
    public void applyNavigationBarAppearance() {
        int light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        window.getInsetsController().setSystemBarsAppearance(light, light);
    }
}
