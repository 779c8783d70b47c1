/*
 * Applies each bar's light appearance twice: as a decor visibility flag and through the window's
 * WindowInsetsController.
 */
package compat;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** API 30-34: the insets controller, with the decor's light-bar flag kept in step. */
public final class InsetsController30 extends InsetsController {

    public InsetsController30(Window window) {
        super(window);
    }

    private void apply(int appearance, int flag) {
        View decor = window.getDecorView();
        // The same OR as on older levels, so flags already set are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flag);
        // Passing one value as both appearance and mask sets just that bit and leaves the other
        // bar's appearance unchanged.
        window.getInsetsController().setSystemBarsAppearance(appearance, appearance);
    }

    @Override
    public void applyStatusBarAppearance() {
        apply(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void applyNavigationBarAppearance() {
        apply(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
