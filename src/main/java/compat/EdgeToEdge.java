/*
 * Sets a window up to draw edge to edge. The API 30 step stops the decor fitting system windows
 * and makes both bars transparent. The API 35 step runs that first and then lays content into the
 * display cutout.
 */
package compat;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/** Lets the content draw behind the system bars. */
public final class EdgeToEdge {

    private EdgeToEdge() {
    }

    // API 35 also lays the content out into the display cutout.
    public static void applyApi35(Window window) {
        applyApi30(window);
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // setAttributes is what makes the window apply the changed cutout mode.
        window.setAttributes(params);
    }

    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
